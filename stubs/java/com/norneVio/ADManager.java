// Stand-in for the host ad framework's ADManager: only its result callback type.
package com.norneVio;

public class ADManager {

    public interface AdParamCallback {
        void onStatusChanged(ADParam adParam, int status);

        void onOpenResult(ADParam adParam, int result);

        void onClicked(ADParam adParam);

        void onRequestAddGameCoin(ADParam adParam, int type, int amount, String position);
    }
}
