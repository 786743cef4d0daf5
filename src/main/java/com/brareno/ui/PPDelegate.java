package com.brareno.ui;

import com.brareno.core.PPStatusListener;
import com.brareno.core.model.SnsService;

/**
 * Receives the SDK's events for the game (see PPFacade.PPDelegateImpl).
 */
public interface PPDelegate extends PPStatusListener {

    void onInspection(String responseMsg);
    void onLogin(String responseMsg);
    void onReceiveNotification(String responseMsg);
    void onLoginFail(String responseMsg);
    void onProfileChange(String responseMsg);
    void onViewClose(String responseMsg);
    void onForceClose(String responseMsg);
    void onViewError(String responseMsg);
    void onPriceLocalization(String jsonString);
    void onPriceLocalizationFail(String ppOseErrorString);
    void onPurchase(String responseMsg);
    void onPurchaseFail(String errorMsg);
    void onRequest(String responseMsg);
    void onRequestFail(String errorMsg);
    void onRetryUnfinishedPurchaseStart();
    void onRetryUnfinishedPurchaseEnd();
    void onUnfinishedPurchaseItemCount(long count);
    void onExportContacts(String jsonString);
    void onExportContactsFail(String errorString);
    void onSendInvitation(String responseMsg);
    void onSendInvitationFail(String errorMsg);
    void onShareInvitation(String responseMsg);
    void onShareInvitationFail(String errorMsg);
    void onProfile(String responseMsg);
    void onProfileFail(String errorMsg);
    void onProfileAll(String responseMsg);
    void onProfileAllFail(String errorMsg);
    void onCheckDeviceContacts(String jsonString);
    void onCheckDeviceContactsFail(String errorString);
    void onMemberApproved(String responseMsg);
    void onMemberApprovedFail(String errorMsg);
    void onLogoutFail(String errorMsg);
    void onRetryPurchase(String responseMsg);
    void onSnsConnectStatusChanged(SnsService service, boolean isConnected);
}
