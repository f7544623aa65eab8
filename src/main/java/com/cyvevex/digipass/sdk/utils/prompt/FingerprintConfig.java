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
