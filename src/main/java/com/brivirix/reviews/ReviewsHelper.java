/*
 * Asks the Play in-app review API for a review flow and, once it is granted, launches it over the
 * current Cocos2d-x activity. A positive callback id is reported back to native code with status 1
 * when the launched flow completes.
 */
package com.brivirix.reviews;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ReviewsHelper {
    private static final String TAG = "ReviewsHelper";

    public static void StartReviews(int iType,int iCallBack)
    {
        Log.d(TAG,"StartReviews iType = "+ iType+" iCallBack = "+iCallBack);
        ReviewManager manager = ReviewManagerFactory.create(Cocos2dxActivity.getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(Cocos2dxActivity.getActivity(), reviewInfo);
                // This fires on any completion, successful or not, so native code sees 1 whenever
                // the flow ends. If the review request itself fails, nothing is sent.
                flow.addOnCompleteListener(task2 -> {
                    if (iCallBack>0)
                    {
                        CocosJni.nativeCallBackCustomRequest(iCallBack,1,"");
                    }
                });
            }
        });
    }
}
