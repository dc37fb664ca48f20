/*
 * Maps a JSON reply whose top-level Response object holds an Error, with Code and Message, and a
 * RequestId. Under Gson's default naming, the capitalized field names must match the JSON keys
 * exactly. getGsonModel is the entry point: it returns null for empty input or a parse failure,
 * and otherwise returns a model whose Response or Error may be null when those keys are absent.
 */
package com.qualador.yyxcemf.adde.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TextModel {
    private ResponseModel Response;

    public static class ResponseModel{
        private ErrorModel Error;

        public static class ErrorModel {
            private String Code;
            private String Message;

            public String getCode() {
                return Code;
            }

            public String getMessage() {
                return Message;
            }

            public void setCode(String code) {
                Code = code;
            }

            public void setMessage(String message) {
                Message = message;
            }
        }

        private String RequestId;

        public ErrorModel getError() {
            return Error;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setError(ErrorModel error) {
            Error = error;
        }

        public void setRequestId(String requestId) {
            RequestId = requestId;
        }
    }

    public static TextModel getGsonModel(String value){
        // Only the empty string returns null early; a null argument makes isEmpty throw
        // NullPointerException.
        if(value.isEmpty()){
            return null;
        }

        TextModel model = null;
        Gson gson = new Gson();

        try {
            // Malformed JSON throws, and the exception is caught and printed, leaving model null.
            // Valid JSON that lacks these keys still produces a model with null fields.
            model = gson.fromJson(value, new TypeToken<TextModel>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel response) {
        Response = response;
    }
}
