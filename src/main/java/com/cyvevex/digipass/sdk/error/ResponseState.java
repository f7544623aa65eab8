package com.cyvevex.digipass.sdk.error;

/**
 * An error associated to a state/status return.
 */
public class ResponseState extends SdkError {
    /** Status code */
    private byte statusCode;
    /** Payload bytes */
    private byte[] payload;
    /** Channel value */
    private byte channel;
    /** The label string */
    private String label;
    /** Active flag */
    private boolean active;
    /** Count value */
    private int count;
    /** Size value */
    private int size;
    /** Mode value */
    private byte mode;
    /** List data entries */
    private ResponseData[] entries;
    /** Flags value */
    private byte flags;
    /** Timestamp value */
    private long timestamp;
    /** Level value */
    private byte level;
    /** Version number */
    private int version;
    /** Enabled flag */
    private boolean enabled;
    /** Sent flag */
    private boolean sent;
    /** Kind value */
    private byte kind;
    /** Timeout value */
    private byte timeout;
    /** Pending flag */
    private boolean pending;
    /** Tampered status flag */
    private boolean tampered;
    /** Ready state flag */
    private boolean ready;
    /** Complete flag */
    private boolean complete;
    /** Retry count */
    private byte retries;
    /** Priority level value */
    private byte priority;
    /** Maximum retry count */
    private byte maxRetries;
    /** Received flag */
    private boolean received;
    /** Encrypted flag */
    private boolean encrypted;
    /** Signed flag */
    private boolean signed;
    /** Error code value */
    private byte errorCode;
    /** Cancelled flag */
    private boolean cancelled;
    /** Busy flag */
    private boolean busy;
    /** Locked flag */
    private boolean locked;
    /** Additional data entry */
    private ResponseData extraError;
    /** Key type */
    private byte keyType;
    /** Key length */
    private byte keyLength;
    /** Key format */
    private byte keyFormat;
    /** Key usage */
    private byte keyUsage;
    /** Verified flag */
    private boolean verified;
    /** Number of digits */
    private int digits;
    /** Input mode */
    private byte inputMode;
    /** Type value */
    private byte type;
    /** State version */
    private byte stateVersion;
    /** Padding flag */
    private boolean padding;

    /**
     * Creates a {@code ResponseState} with the given error.
     * The error is the result.
     *
     * @param e the error
     */
    public ResponseState(final int e) {
        super(e);
    }

    /**
     * Creates a {@code ResponseState} with the given error and associated exception.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public ResponseState(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Sets the channel.
     *
     * @param authenticated the channel
     */
    public void setChannel(final byte authenticated) {
        // The parameter name does not match the field; the value is stored as the channel as is.
        this.channel = authenticated;
    }

    /**
     * Returns the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the label.
     *
     * @param modifiable the label
     */
    public void setLabel(final String modifiable) {
        // Null is accepted and returned as is by getLabel.
        this.label = modifiable;
    }

    /**
     * Sets whether it is enabled.
     *
     * @param syncInProgress whether it is enabled
     */
    public void setEnabled(final boolean syncInProgress) {
        this.enabled = syncInProgress;
    }

    /**
     * Sets whether it is active.
     *
     * @param licensed whether it is active
     */
    public void setActive(final boolean licensed) {
        this.active = licensed;
    }

    /**
     * Returns the count.
     *
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the count.
     *
     * @param inputDataInMonitor the count
     */
    public void setCount(final int inputDataInMonitor) {
        // No range check; any int, including negatives, is stored.
        this.count = inputDataInMonitor;
    }

    /**
     * Returns the kind.
     *
     * @return the kind
     */
    public byte getKind() {
        return kind;
    }

    /**
     * Sets the kind.
     *
     * @param success the kind
     */
    public void setKind(final byte success) {
        // Any byte value is accepted; getKind returns it unchanged.
        this.kind = success;
    }

    /**
     * Sets whether it is pending.
     *
     * @param autoDetectRdc whether it is pending
     */
    public void setPending(final boolean autoDetectRdc) {
        this.pending = autoDetectRdc;
    }

    /**
     * Sets whether it is ready.
     *
     * @param intentExtra whether it is ready
     */
    public void setReady(final boolean intentExtra) {
        this.ready = intentExtra;
    }

    /**
     * Sets the retries.
     *
     * @param appInfoLockRetries the retries
     */
    public void setRetries(final byte appInfoLockRetries) {
        // Byte range only, -128 to 127; no check against the maximum retry count.
        this.retries = appInfoLockRetries;
    }

    /**
     * Sets the max retries.
     *
     * @param maxRdcRunTimes the max retries
     */
    public void setMaxRetries(final byte maxRdcRunTimes) {
        // Not compared with the current retry count here.
        this.maxRetries = maxRdcRunTimes;
    }

    /**
     * Sets the timeout.
     *
     * @param preferenceSelectBlur the timeout
     */
    public void setTimeout(final byte preferenceSelectBlur) {
        this.timeout = preferenceSelectBlur;
    }

    /**
     * Sets the priority.
     *
     * @param state the priority
     */
    public void setPriority(final byte state) {
        this.priority = state;
    }

    /**
     * Sets whether it is sent.
     *
     * @param autoBooting whether it is sent
     */
    public void setSent(final boolean autoBooting) {
        this.sent = autoBooting;
    }

    /**
     * Sets whether it is received.
     *
     * @param stopEnabled whether it is received
     */
    public void setReceived(final boolean stopEnabled) {
        this.received = stopEnabled;
    }

    /**
     * Sets the entries.
     *
     * @param entries the entries
     */
    public void setEntries(final ResponseData[] entries) {
        // The array is stored by reference, unlike the byte arrays in the other errors, so later
        // changes by the caller show through here.
        this.entries = entries;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp the timestamp
     */
    public void setTimestamp(final long timestamp) {
        // Stored as given; no unit or range is enforced.
        this.timestamp = timestamp;
    }

    /**
     * Sets the mode.
     *
     * @param abacusIn the mode
     */
    public void setMode(final byte abacusIn) {
        this.mode = abacusIn;
    }

    /**
     * Returns the size.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the size.
     *
     * @param pass the size
     */
    public void setSize(final int pass) {
        // No range check; any int is stored and returned unchanged by getSize.
        this.size = pass;
    }

    /**
     * Sets whether it is encrypted.
     *
     * @param single whether it is encrypted
     */
    public void setEncrypted(final boolean single) {
        this.encrypted = single;
    }

    /**
     * Sets whether it is signed.
     *
     * @param stopBootstrap whether it is signed
     */
    public void setSigned(final boolean stopBootstrap) {
        this.signed = stopBootstrap;
    }

    /**
     * Sets whether it is complete.
     *
     * @param syncInProgress whether it is complete
     */
    public void setComplete(final boolean syncInProgress) {
        this.complete = syncInProgress;
    }

    /**
     * Sets the payload.
     *
     * @param payload the payload
     */
    public void setPayload(final byte[] payload) {
        // Stored by reference, not copied; the caller keeps sharing the array.
        this.payload = payload;
    }

    /**
     * Sets the version.
     *
     * @param version the version
     */
    public void setVersion(final int version) {
        this.version = version;
    }

    /**
     * Sets the flags.
     *
     * @param base the flags
     */
    public void setFlags(final byte base) {
        this.flags = base;
    }

    /**
     * Sets whether it is tampered.
     *
     * @param authenticated whether it is tampered
     */
    public void setTampered(final boolean authenticated) {
        this.tampered = authenticated;
    }

    /**
     * Sets the status code.
     *
     * @param statusCode the status code
     */
    public void setStatusCode(final byte statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the level.
     *
     * @param level the level
     */
    public void setLevel(final byte level) {
        this.level = level;
    }

    /**
     * Sets the error code.
     *
     * @param errorCode the error code
     */
    public void setErrorCode(final byte errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets whether it is cancelled.
     *
     * @param syncInProgress whether it is cancelled
     */
    public void setCancelled(final boolean syncInProgress) {
        this.cancelled = syncInProgress;
    }

    /**
     * Sets whether it is busy.
     *
     * @param syncInProgress whether it is busy
     */
    public void setBusy(final boolean syncInProgress) {
        this.busy = syncInProgress;
    }

    /**
     * Sets whether it is locked.
     *
     * @param appInfoLocked whether it is locked
     */
    public void setLocked(final boolean appInfoLocked) {
        this.locked = appInfoLocked;
    }

    /**
     * Sets the additional data entry.
     *
     * @param keyOut the additional data entry
     */
    public void setExtraError(final ResponseData keyOut) {
        // Stored by reference; null is accepted and clears the entry.
        this.extraError = keyOut;
    }

    /**
     * Sets the key type.
     *
     * @param keyType the key type
     */
    public void setKeyType(final byte keyType) {
        this.keyType = keyType;
    }

    /**
     * Sets the key length.
     *
     * @param keyLength the key length
     */
    public void setKeyLength(final byte keyLength) {
        this.keyLength = keyLength;
    }

    /**
     * Sets the key format.
     *
     * @param keyFormat the key format
     */
    public void setKeyFormat(final byte keyFormat) {
        this.keyFormat = keyFormat;
    }

    /**
     * Sets the key usage.
     *
     * @param keyUsage the key usage
     */
    public void setKeyUsage(final byte keyUsage) {
        this.keyUsage = keyUsage;
    }

    /**
     * Sets whether it is verified.
     *
     * @param verified whether it is verified
     */
    public void setVerified(final boolean verified) {
        this.verified = verified;
    }

    /**
     * Sets the number of digits.
     *
     * @param digits the number of digits
     */
    public void setDigits(final int digits) {
        this.digits = digits;
    }

    /**
     * Sets the input mode.
     *
     * @param inputMode the input mode
     */
    public void setInputMode(final byte inputMode) {
        this.inputMode = inputMode;
    }

    /**
     * Sets the type value.
     *
     * @param type the type value
     */
    public void setType(final byte type) {
        this.type = type;
    }

    /**
     * Sets the state version.
     *
     * @param stateVersion the state version
     */
    public void setStateVersion(final byte stateVersion) {
        this.stateVersion = stateVersion;
    }

    /**
     * Sets the padding flag.
     *
     * @param padding the padding flag
     */
    public void setPadding(final boolean padding) {
        this.padding = padding;
    }

    /**
     * Data entry of a {@link ResponseState}.
     */
    public static class ResponseData {
        /** Type value */
        private byte type;
        /** Name string */
        private String name;
        /** Visible flag */
        private boolean visible;
        /** Enabled flag */
        private boolean enabled;
        /** Count value */
        private int count;
        /** Size value */
        private int size;
        /** Active flag */
        private boolean active;
        /** Mode value */
        private byte mode;
        /** Data bytes */
        private byte[] data;
        /** Extra data bytes */
        private byte[] extraData;
        /** Timestamp value */
        private long timestamp;
        /** Counter value */
        private long counter;
        /** Selected flag */
        private boolean selected;
        /** Checked flag */
        private boolean checked;
        /** Level value */
        private byte level;
        /** Payload bytes */
        private byte[] payload;
        /** Version number */
        private int version;
        /** Label string */
        private String label;
        /** Locked flag */
        private boolean locked;
        /** Title string */
        private String title;
        /** Editable flag */
        private boolean editable;
        /** Height value */
        private int height;
        /** Bold flag */
        private boolean bold;
        /** Align value */
        private byte align;
        /** Image data bytes */
        private byte[] imageData;
        /** Thumbnail bytes */
        private byte[] thumbnail;
        /** Start time */
        private long startTime;
        /** End time */
        private long endTime;
        /** Style value */
        private byte style;
        /** Indent bytes */
        private byte[] indent;
        /** Maximum length */
        private int maxLength;
        /** Hint string */
        private String hint;
        /** Hidden flag */
        private boolean hidden;

        /**
         * Sets whether it is visible.
         *
         * @param pass whether it is visible
         */
        public void setVisible(final boolean pass) {
            this.visible = pass;
        }

        /**
         * Sets the count.
         *
         * @param count the count
         */
        public void setCount(final int count) {
            this.count = count;
        }

        /**
         * Sets the size.
         *
         * @param size the size
         */
        public void setSize(final int size) {
            this.size = size;
        }

        /**
         * Sets whether it is active.
         *
         * @param active whether it is active
         */
        public void setActive(final boolean active) {
            this.active = active;
        }

        /**
         * Sets the mode.
         *
         * @param mode the mode
         */
        public void setMode(final byte mode) {
            this.mode = mode;
        }

        /**
         * Sets the data.
         *
         * @param data the data
         */
        public void setData(final byte[] data) {
            // Stored by reference, not copied.
            this.data = data;
        }

        /**
         * Sets the extra data.
         *
         * @param extraData the extra data
         */
        public void setExtraData(final byte[] extraData) {
            // Stored by reference, not copied.
            this.extraData = extraData;
        }

        /**
         * Sets the timestamp.
         *
         * @param timestamp the timestamp
         */
        public void setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Sets the type.
         *
         * @param type the type
         */
        public void setType(final byte type) {
            this.type = type;
        }

        /**
         * Sets the name.
         *
         * @param name the name
         */
        public void setName(final String name) {
            this.name = name;
        }

        /**
         * Sets whether it is enabled.
         *
         * @param enabled whether it is enabled
         */
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Sets the counter.
         *
         * @param counter the counter
         */
        public void setCounter(final long counter) {
            // Any long is stored; no check for negatives or wrap.
            this.counter = counter;
        }

        /**
         * Sets whether it is selected.
         *
         * @param selected whether it is selected
         */
        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

        /**
         * Sets whether it is checked.
         *
         * @param checked whether it is checked
         */
        public void setChecked(final boolean checked) {
            this.checked = checked;
        }

        /**
         * Sets the level.
         *
         * @param level the level
         */
        public void setLevel(final byte level) {
            this.level = level;
        }

        /**
         * Sets the payload.
         *
         * @param payload the payload
         */
        public void setPayload(final byte[] payload) {
            // Stored by reference, not copied.
            this.payload = payload;
        }

        /**
         * Sets the version.
         *
         * @param version the version
         */
        public void setVersion(final int version) {
            this.version = version;
        }

        /**
         * Sets the label.
         *
         * @param label the label
         */
        public void setLabel(final String label) {
            this.label = label;
        }

        /**
         * Sets whether it is locked.
         *
         * @param locked whether it is locked
         */
        public void setLocked(final boolean locked) {
            this.locked = locked;
        }

        /**
         * Sets the title string.
         *
         * @param title the title string
         */
        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * Sets the editable flag.
         *
         * @param editable the editable flag
         */
        public void setEditable(final boolean editable) {
            this.editable = editable;
        }

        /**
         * Sets the height value.
         *
         * @param height the height value
         */
        public void setHeight(final int height) {
            this.height = height;
        }

        /**
         * Sets the bold flag.
         *
         * @param bold the bold flag
         */
        public void setBold(final boolean bold) {
            this.bold = bold;
        }

        /**
         * Sets the align value.
         *
         * @param align the align value
         */
        public void setAlign(final byte align) {
            this.align = align;
        }

        /**
         * Sets the image data bytes.
         *
         * @param imageData the image data bytes
         */
        public void setImageData(final byte[] imageData) {
            this.imageData = imageData;
        }

        /**
         * Sets the thumbnail bytes.
         *
         * @param thumbnail the thumbnail bytes
         */
        public void setThumbnail(final byte[] thumbnail) {
            this.thumbnail = thumbnail;
        }

        /**
         * Sets the start time.
         *
         * @param startTime the start time
         */
        public void setStartTime(final long startTime) {
            this.startTime = startTime;
        }

        /**
         * Sets the end time.
         *
         * @param endTime the end time
         */
        public void setEndTime(final long endTime) {
            this.endTime = endTime;
        }

        /**
         * Sets the style value.
         *
         * @param style the style value
         */
        public void setStyle(final byte style) {
            this.style = style;
        }

        /**
         * Sets the indent bytes.
         *
         * @param indent the indent bytes
         */
        public void setIndent(final byte[] indent) {
            this.indent = indent;
        }

        /**
         * Sets the maximum length.
         *
         * @param maxLength the maximum length
         */
        public void setMaxLength(final int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * Sets the hint string.
         *
         * @param hint the hint string
         */
        public void setHint(final String hint) {
            this.hint = hint;
        }

        /**
         * Sets the hidden flag.
         *
         * @param hidden the hidden flag
         */
        public void setHidden(final boolean hidden) {
            this.hidden = hidden;
        }
    }
}
