/*
 * Single-method callback that receives one untyped Object argument.
 */
package zty.sdk.listener;

public interface ExitQuitListener {
    void onExitQuit(Object arg);
}
