// Stand-in for the payment SDK's com.alipay.sdk.app.PayTask (a stand-in: the payment service cannot
// be reached here). pay answers in the SDK's result form resultStatus={..};memo={..};result={..},
// which entity/PayResult reads. It answers unpaid (status 6001, cancelled) unless a test's own call
// to setAnswerPaid(true) makes it answer paid (status 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid = false;

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * The activity is ignored here, while the SDK's PayTask uses it to show its payment page.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
