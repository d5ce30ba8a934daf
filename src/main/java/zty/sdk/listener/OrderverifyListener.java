/*
 * Order check callback: message, revenue and currency strings on success, else an error code and
 * message.
 */
package zty.sdk.listener;

public interface OrderverifyListener {
    void onOrderverifySuccess(String msg, String revenue, String currency);

    void onFailure(int errorcode, String message);
}
