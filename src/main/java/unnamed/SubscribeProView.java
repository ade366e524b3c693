/*
 * View contract for the subscription screen: pro and subscribed states, discount and price texts,
 * banner, price visibility and loading.
 */
package unnamed;

public interface SubscribeProView extends FragmentView<SubscribeProPresenter> {

    void setProEnabled(boolean enabled);

    void setSubscribed(boolean isSubscribed);

    void setDiscountText(String content);

    void setPriceText(String price);

    void setBannerResId(int i);

    void setPriceVisible(boolean visible);

    void dismissLoading();

}
