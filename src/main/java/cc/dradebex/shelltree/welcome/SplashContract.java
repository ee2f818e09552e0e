/*
 * Splash view contract: the two screens the presenter can send it to.
 */
package cc.dradebex.shelltree.welcome;

import cc.dradebex.inf.corework.mvp.BaseView;

public interface SplashContract {
  interface SplashView extends BaseView {
    void goToOnboarding();
    void goToMain();
  }
}
