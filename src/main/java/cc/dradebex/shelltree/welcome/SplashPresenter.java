/*
 * Chooses the splash destination from TabRepository's onboarding flag.
 */
package cc.dradebex.shelltree.welcome;

import cc.dradebex.inf.corework.mvp.BasePresenter;
import cc.dradebex.shelltree.repo.TabRepository;

public class SplashPresenter extends BasePresenter<SplashContract.SplashView> {
  private TabRepository repository;

  public SplashPresenter(SplashContract.SplashView view) {
    super(view);
    repository = TabRepository.getInstance();
  }

  @Override public void start() {

  }

  public void navigate() {
    if (getView() == null) {
      return;
    }

    if (repository.needsOnboarding()) {
      getView().goToOnboarding();
      // The flag is set after onboarding opens, so later launches go to main. With no view
      // attached, navigate does nothing.
      repository.setOnboarded(true);
    } else {
      getView().goToMain();
    }
  }
}
