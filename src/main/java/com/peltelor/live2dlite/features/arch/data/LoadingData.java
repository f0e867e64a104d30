/*
 * Records the outcome of loading one page as a state code plus the page number. Static factories
 * build each outcome, and the is-methods group the codes into the categories callers test, such as
 * failed, finished or out of data.
 */
package com.peltelor.live2dlite.features.arch.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadingData {
    /**
     * Page numbering starts at 1; isFirstPage and emptyOrNoMoreData compare against this value.
     */
    private static final int FIRST_PAGE_DEFINITION = 1;
    public static final int SUCCESS_STATE = 0;
    public static final int LOADING_STATE = 1;
    public static final int FAILED_STATE = 2;
    public static final int NO_MORE_STATE = 3;
    public static final int CANCEL_STATE = 4;
    public static final int EMPTY_STATE = 5;
    public static final int ONLY_ONE_PAGE_STATE = 6;

    @Retention(RetentionPolicy.SOURCE) @interface LoadingState { }

    public final int state;
    public final int page;
    /**
     * Mutable extras set after construction; failData fills error, nothing shown here sets ext.
     */
    public Object ext;
    public Throwable error;

    public static LoadingData failData(Throwable error, int page) {
        LoadingData data = new LoadingData(FAILED_STATE, page);
        data.error = error;
        return data;
    }

    public static LoadingData onlyOnePageData(int page) {
        return new LoadingData(ONLY_ONE_PAGE_STATE, page);
    }

    public static LoadingData loadState(int page) {
        return new LoadingData(LOADING_STATE, page);
    }

    public static LoadingData successData(int page) {
        return new LoadingData(SUCCESS_STATE, page);
    }

    public static LoadingData emptyOrNoMoreData(int page) {
        // An empty result on page 1 means there is no data at all and gives EMPTY_STATE; on page 2
        // or later it means the list has ended and gives NO_MORE_STATE.
        return page == FIRST_PAGE_DEFINITION ? new LoadingData(EMPTY_STATE, page) : new LoadingData(NO_MORE_STATE, page);
    }

    public boolean isFirstPage() {
        return this.page == FIRST_PAGE_DEFINITION;
    }

    public boolean isFail() {
        // Cancellation is grouped with failure.
        return this.state == FAILED_STATE || this.state == CANCEL_STATE;
    }

    public boolean isOk() {
        // Covers every finished load that did not fail, including the empty and no-more ends;
        // ONLY_ONE_PAGE_STATE is not included.
        return this.state == SUCCESS_STATE || this.state == NO_MORE_STATE || this.state == EMPTY_STATE;
    }

    public boolean isSuccess() {
        return this.state == SUCCESS_STATE;
    }

    public boolean isLoading() {
        return this.state == LOADING_STATE;
    }

    public boolean isEmpty() {
        return this.state == EMPTY_STATE;
    }

    public boolean isNoMore() {
        // EMPTY_STATE also counts here, so an empty first page reads as having no more data.
        return this.state == NO_MORE_STATE || this.state == EMPTY_STATE;
    }

    public boolean isOnlyOnePage() {
        return this.state == ONLY_ONE_PAGE_STATE;
    }

    /**
     * Private, so every instance comes from the static factories above.
     */
    private LoadingData(@LoadingState int state, int page) {
        this.state = state;
        this.page = page;
    }
}
