package zalravik.finddifnature.network;

/**
 * Answer of a MainNetworkManager request; called on a worker thread.
 */
public interface ResponseCallback {

    void onFailure();

    void onResult(Object result, boolean isSuccess);
}
