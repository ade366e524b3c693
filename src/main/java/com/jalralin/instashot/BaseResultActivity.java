package com.jalralin.instashot;

/**
 * Base of the result screens that follow a save. On these screens the remove-ads panel stays
 * open even when no watermark item is left (RemoveAdsPresenter checks for this type).
 */
public abstract class BaseResultActivity extends BaseActivity {
}
