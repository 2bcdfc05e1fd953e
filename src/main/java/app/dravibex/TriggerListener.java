/*
 * Callback interface receiving a PlayerEvent through its single onTrigger method.
 */
package app.dravibex;

public interface TriggerListener {

    void onTrigger(PlayerEvent event);
}
