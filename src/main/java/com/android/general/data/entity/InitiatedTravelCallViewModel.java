/*
 * Holds one list row exactly as the server's text, with no conversion. A caller that needs numbers
 * from max_size or pay_number must parse them itself, and must treat max_size "-1" apart from real
 * sizes.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One row of the plays I published or signed up for. All fields are text as the server sends them; max_size "-1" means no limit.
 */
public class InitiatedTravelCallViewModel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String guid;
    private String title;
    /**
     * Kept as text; nothing here limits which values it may take.
     */
    private String progress;
    /**
     * Both dates are plain text here, while Play keeps its dates as ProductTime.
     */
    private String start_date;
    private String stop_date;
    /**
     * Text, not a number, so the no-limit test is a text comparison such as "-1".equals(max_size);
     * an int test needs parsing first.
     */
    private String max_size;
    private String pay_number;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStop_date() {
        return stop_date;
    }

    public void setStop_date(String stop_date) {
        this.stop_date = stop_date;
    }

    public String getMax_size() {
        return max_size;
    }

    public void setMax_size(String max_size) {
        this.max_size = max_size;
    }

    public String getPay_number() {
        return pay_number;
    }

    public void setPay_number(String pay_number) {
        this.pay_number = pay_number;
    }
}
