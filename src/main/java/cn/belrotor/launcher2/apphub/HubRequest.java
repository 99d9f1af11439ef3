package cn.belrotor.launcher2.apphub;

/**
 * A request for the hub's app list, with who gets the answer or the failure.
 */
class HubRequest {
    final HubResponseHandler responseHandler;
    final HubErrorHandler errorHandler;

    /**
     * Neither handler may be null: HubRequestTask calls one of them without checking.
     */
    HubRequest(HubResponseHandler responseHandler, HubErrorHandler errorHandler) {
        this.responseHandler = responseHandler;
        this.errorHandler = errorHandler;
    }
}
