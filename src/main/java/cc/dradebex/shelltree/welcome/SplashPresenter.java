package cc.dradebex.shelltree.welcome;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.shelltree.repo.TabRepository;

/**
 * Chooses onboarding or main from the TabRepository flag.
 */
public class SplashPresenter extends BasePresenter<SplashContract.SplashView> {
  private TabRepository settings;

  public SplashPresenter(SplashContract.SplashView view) {
    super(view);
    settings = TabRepository.getInstance();
  }

  @Override public void start() {

  }

  @Override public void finalize() {
    // Does nothing once the view is detached.
    if (getView() == null) {
      return;
    }

    if (settings.needsOnboarding()) {
      getView().goToOnboarding();
      settings.setOnboardingNeeded(true);
    } else {
      getView().goToMain();
    }
  }
}
