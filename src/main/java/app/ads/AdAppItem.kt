package app.ads

/** One entry of AppConfig.adList, the ads that the video feeds rotate through. */
class AdAppItem
