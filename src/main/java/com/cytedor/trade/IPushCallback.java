package com.cytedor.trade;

import android.os.Bundle;

/**
 * The listener that TradeService.setOnPushReceivedListener keeps for a received push message.
 */
public interface IPushCallback {
    void onPushReceived(Bundle message);
}
