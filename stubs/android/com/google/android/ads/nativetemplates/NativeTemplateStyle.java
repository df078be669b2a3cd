// Stand-in for the native ad templates of Google Mobile Ads (an ad service, not rebuilt here): an empty view.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
