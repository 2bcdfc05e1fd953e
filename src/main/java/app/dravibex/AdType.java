/*
 * Lists ad kinds, each tagged with a placement string; INTERSTITIAL, INTRO, HOME_SECTION, LOADING
 * and INTERSTITIAL_OLD all share FULL.
 */
package app.dravibex;

/**
 * AD type
 */
public enum AdType {

    FLOATING("ICON")
    ,BANNER("BANNER")
    ,INTERSTITIAL("FULL")
    ,INTRO("FULL")
    ,HOME_SECTION("FULL")
    ,VIRTUAL("VIRTUAL")
    ,LOADING("FULL")
    ,INTERSTITIAL_OLD("FULL");

    public String value;

    AdType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

}
