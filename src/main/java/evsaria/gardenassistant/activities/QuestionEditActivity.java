/*
 * Sets the question-edit layout and looks up its image list view; it configures nothing else.
 */
package evsaria.gardenassistant.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import evsaria.gardenassistant.R;

public class QuestionEditActivity  extends AppCompatActivity {

    public static final int FROM_DASHBOARD = 342;

    private ListView images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_edit);

        images = findViewById(R.id.question_images_list);


    }
}
