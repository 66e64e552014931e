/*
 * Gson reply carrying the user's questions under "questions", empty by default.
 */
package evsaria.gardenassistant.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionsResponse {

    @SerializedName("questions")
    @Expose
    public List<Question> questions = new ArrayList<>();

}
