package app.telvilia.rewards.pager;

/**
 * The screen that lists the reward catalogue; it loads the rewards of a category ("ALL" for all).
 */
public interface RewardsHost {

    void requestPurchase(String category);
}
