/*
 * A Runnable that carries a failure's code, message and message id to whoever handles the error.
 * run() is empty here, so subclasses supply the behaviour. A message may name a string resource:
 * setMessage stores the localized text when such a resource exists, and the raw text otherwise.
 */
package evsaria.foundations.data.remote;

import evsaria.foundations.AppBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFailureCallback implements Runnable {

    private int code;
    private String message;
    private String message_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Expects a body such as {"error":"some_key"}. Invalid JSON or a missing "error" key sets the
     * message to an empty string.
     */
    public void setJsonMessage(String message_json) {
        try {
            JSONObject json_message = new JSONObject(message_json);
            String error_message = json_message.getString("error");
            setMessage(error_message);
        } catch (JSONException e) {
            this.message = "";
        }
    }

    public void setMessage(String message) {
        // A null message keeps whatever message was set before.
        if (message == null) {
            return;
        }
        int id = AppBase.getAppContext().getResources().getIdentifier(message, "string", AppBase.getAppContext().getPackageName());
        // getIdentifier returns 0 when no string resource has that name.
        if (id != 0) {
            this.message = AppBase.getAppContext().getString(id);
        } else {
            this.message = message;
        }
    }

    public String getMessageId() {
        return message_id;
    }

    public void setMessageId(String message_id) {
        this.message_id = message_id;
    }

    @Override
    public void run() {

    }
}
