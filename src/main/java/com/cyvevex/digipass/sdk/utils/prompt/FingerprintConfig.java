package com.cyvevex.digipass.sdk.utils.prompt;

import android.content.Context;
import android.graphics.Color;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

/**
 * Configuration for the fingerprint authentication UI.
 * <p>
 * Built with {@link FingerprintConfig.FingerprintConfigBuilder}.
 */
public class FingerprintConfig {

    /**
     * Builder for FingerprintConfig.
     */
    public static class FingerprintConfigBuilder {
        /** Background color (default: black) */
        private int backgroundColor = Color.BLACK;
        /** Text color for labels (default: white) */
        private int textColor = Color.WHITE;
        /** Text color for error messages (default: red) */
        private int errorColor = Color.RED;
        /** Title text */
        private String title = CryptoUtils.decryptToString("3DBA2D747718600C8750C0F005FE627483CA622987E897D5CBFD526115F4251992D6A29DDF9590E82FEC7D84E298321868F8CB533F");
        /** Description text */
        private String description = CryptoUtils.decryptToString("2CA33C7D611338459142D1B913FF3760C2C5672284A3");
        /** Cancel button text */
        private String cancelButtonText = CryptoUtils.decryptToString("2EB726766111");
        /** Help text */
        private String helpText = CryptoUtils.decryptToString("2BB72479661C2F47");
        /** Flag to force fallback (default: false) */
        private boolean forceFallback = false;
        /** Custom label (default: null) */
        private String customLabel = null;
        /** Flag to show or hide the icon (default: false) */
        private boolean showIcon = false;
        /** Context */
        private final Context context;

        /**
         * Creates a new builder with the given context.
         *
         * @param context the context
         */
        public FingerprintConfigBuilder(final Context context) {
            // The context is stored but no getter reads it.
            this.context = context;
        }

        /**
         * Sets the background color.
         *
         * @param backgroundColor the background color
         * @return this builder
         */
        public FingerprintConfigBuilder setBackgroundColor(final int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the text color.
         *
         * @param textColor the text color
         * @return this builder
         */
        public FingerprintConfigBuilder setTextColor(final int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Sets the error color.
         *
         * @param errorColor the error color
         * @return this builder
         */
        public FingerprintConfigBuilder setErrorColor(final int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        /**
         * Sets the title text.
         *
         * @param title the title text
         * @return this builder
         */
        public FingerprintConfigBuilder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the description text.
         *
         * @param description the description text
         * @return this builder
         */
        public FingerprintConfigBuilder setDescription(final String description) {
            this.description = description;
            return this;
        }

        /**
         * Sets the cancel button text.
         *
         * @param cancelButtonText the cancel button text
         * @return this builder
         */
        public FingerprintConfigBuilder setCancelButtonText(final String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        /**
         * Sets the help text.
         *
         * @param helpText the help text
         * @return this builder
         */
        public FingerprintConfigBuilder setHelpText(final String helpText) {
            this.helpText = helpText;
            return this;
        }

        /**
         * Sets the flag to force the fallback.
         *
         * @param forceFallback the flag to force the fallback
         * @return this builder
         */
        public FingerprintConfigBuilder setForceFallback(final boolean forceFallback) {
            this.forceFallback = forceFallback;
            return this;
        }

        /**
         * Sets the custom label.
         *
         * @param customLabel the custom label
         * @return this builder
         */
        public FingerprintConfigBuilder setCustomLabel(final String customLabel) {
            this.customLabel = customLabel;
            return this;
        }

        /**
         * Sets the flag to show the icon.
         *
         * @param showIcon the flag to show the icon
         * @return this builder
         */
        public FingerprintConfigBuilder setShowIcon(final boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        /**
         * Builds the FingerprintConfig.
         *
         * @return the configuration
         */
        public FingerprintConfig build() {
            // The config keeps a reference to this builder, so later changes to the builder show
            // through an already built config.
            return new FingerprintConfig(this);
        }
    }

    /** The builder with the configuration values */
    private final FingerprintConfigBuilder builder;

    /**
     * Creates a FingerprintConfig from the builder.
     *
     * @param builder the builder with the configuration values
     */
    private FingerprintConfig(final FingerprintConfigBuilder builder) {
        // Getters read the builder's fields on every call instead of copying them.
        this.builder = builder;
    }

    /**
     * Returns the background color.
     *
     * @return the background color
     */
    public int getBackgroundColor() {
        return builder.backgroundColor;
    }

    /**
     * Returns the text color.
     *
     * @return the text color
     */
    public int getTextColor() {
        return builder.textColor;
    }

    /**
     * Returns the error color.
     *
     * @return the error color
     */
    public int getErrorColor() {
        return builder.errorColor;
    }

    /**
     * Returns the title text.
     *
     * @return the title text
     */
    public String getTitle() {
        return builder.title;
    }

    /**
     * Returns the description text.
     *
     * @return the description text
     */
    public String getDescription() {
        return builder.description;
    }

    /**
     * Returns the cancel button text.
     *
     * @return the cancel button text
     */
    public String getCancelButtonText() {
        return builder.cancelButtonText;
    }

    /**
     * Returns the help text.
     *
     * @return the help text
     */
    public String getHelpText() {
        return builder.helpText;
    }

    /**
     * Returns whether to force the fallback.
     *
     * @return true if fallback should be forced
     */
    public boolean isForceFallback() {
        return builder.forceFallback;
    }

    /**
     * Returns the custom label.
     *
     * @return the custom label, or null if none is set
     */
    public String getCustomLabel() {
        return builder.customLabel;
    }

    /**
     * Returns whether to show or hide the icon.
     *
     * @return true if the icon should be displayed, false otherwise
     */
    public boolean isShowIcon() {
        return builder.showIcon;
    }
}
