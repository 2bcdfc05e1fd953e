/*
 * Callback that receives an int event code and a string detail from the player.
 */
package ads.dravibex;

public interface StatusListener {
    void onStatus(int event, String detail);
}
