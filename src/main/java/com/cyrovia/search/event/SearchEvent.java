package com.cyrovia.search.event;

/** Posted by the search screen with the keyword; the result pages receive it. */
public class SearchEvent {

    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
