/*
 * Holds the title bar settings as final fields, filled from a nested builder whose setters each
 * return the builder for chaining.
 */
package com.kf5.sdk.system.entity;

/**
 * What the title bar of a KF5 screen shows: its title and the optional right-hand text button.
 */
public class TitleBarProperty {
    public final String titleContent;
    public final boolean rightViewVisible;
    public final boolean rightViewClick;
    public final String rightViewContent;

    private TitleBarProperty(Builder builder) {
        titleContent = builder.titleContent;
        rightViewVisible = builder.rightViewVisible;
        rightViewClick = builder.rightViewClick;
        rightViewContent = builder.rightViewContent;
    }

    /**
     * Unset fields keep Java defaults, null strings and false flags, so a build with only a title
     * gives a right view that is neither visible nor clickable.
     */
    public static class Builder {
        private String titleContent;
        private boolean rightViewVisible;
        private boolean rightViewClick;
        private String rightViewContent;

        public Builder setTitleContent(String titleContent) {
            this.titleContent = titleContent;
            return this;
        }

        public Builder setRightViewVisible(boolean visible) {
            this.rightViewVisible = visible;
            return this;
        }

        public Builder setRightViewClick(boolean clickable) {
            this.rightViewClick = clickable;
            return this;
        }

        public Builder setRightViewContent(String content) {
            this.rightViewContent = content;
            return this;
        }

        /**
         * Each call makes a new object from the builder's fields at that moment, so later setter
         * calls don't change earlier results.
         */
        public TitleBarProperty build() {
            return new TitleBarProperty(this);
        }
    }
}
