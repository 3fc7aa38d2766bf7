/*
 * Declares the view and presenter for getting a recorded audio file to the page or to the
 * evaluation server. After uploadAac the presenter reports injectSuccess or injectFail, and after
 * evaluate it reports uploadSuccess or uploadFail. sendMsgToJs carries JSON results to the page.
 */
package com.pelnonor.sing.mvp.upload;

import com.soltevo.webmidi.score.core.RawJson;
import com.pelnonor.sing.mvp.MvpContract.MvpPresenter;
import com.pelnonor.sing.mvp.MvpContract.MvpView;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.PingceConfig;

public interface MusicScoreContract {

    interface View extends MvpView {

        void injectSuccess();

        void uploadSuccess(EvalSubModel.Score model);

        void uploadFail(String msg);

        void sendMsgToJs(String type, RawJson data);

        void sendMsgToJs(String type, RawJson data, boolean onlyFeatureAudio);

        void injectFail(int error, String msg);

    }

    interface Presenter extends MvpPresenter<View> {

        void uploadAac(PingceConfig pingceReqModel, String file);

        void evaluate(String baseUrl, int scoreId, String filename, PingceConfig pingceReqModel);

        void sendLog(String logServerUrl, String logReportUrl, String uuid, String token);

    }
}
