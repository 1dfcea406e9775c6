/*
 * Callbacks that CommitQuestionPresenter uses to report an uploaded file path, a submitted
 * complaint or help entry, or an error.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.drasadex.group.mall.ui.mvp.bean.QuestionCommit;
import com.drasadex.group.mall.ui.mvp.bean.SubmitComplainBean;

public interface CommitQuestionView {

    void onUploadSuccess(String filename);

    void onQuestionCommitSuccess(QuestionCommit questionCommit);

    void onQuestionCommitSuccess(SubmitComplainBean submitComplainBean);


    void onError(int errorcode, String msg);
}
