/*
 * Callbacks a presenter uses to show loading and to report a coded message.
 */
package cc.dradebex.inf.corework.mvp;

public interface BaseView {
    void showLoading();

    void showMessage(int code, String message);
}
