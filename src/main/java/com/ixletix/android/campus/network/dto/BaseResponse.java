package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of every LMS web service answer: {"body":[...]}. A single object under "body" is read
 * as an array of one, so callers can always use body[0].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T> {
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public T[] body;

    public BaseResponse() {
    }
}
