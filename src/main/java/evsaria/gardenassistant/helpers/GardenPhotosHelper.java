/*
 * Uploads a photo for one garden plant: it shows the loading dialog, reads the whole stream into a
 * multipart part named "image", and sends it through DataManager together with the garden id
 * currently selected in App. The dialog is hidden again when reading the stream fails and in both
 * server callbacks. The caller's callback runs only after a successful upload.
 */
package evsaria.gardenassistant.helpers;

import android.content.Context;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.IOUtils;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.data.GardenAssistantService;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GardenPhotosHelper {
    public static void addPhotoToPlant(Context ctx, int gardenPlantId, InputStream is, Runnable callback) {
        DialogHelper.getInstance().showLoading(ctx);

        MultipartBody.Part toSend = null;
        try {
            toSend = MultipartBody.Part.createFormData("image", "image.img", RequestBody.create(MediaType.parse("image/*"), IOUtils.toByteArray(is)));
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is sent without the image.
            DialogHelper.getInstance().hideLoading();
            return;
        }

        DataSuccessCallback success = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                // The callback may be null, in which case the upload only hides the dialog.
                if(callback != null) callback.run();
            }
        };
        DataFailureCallback failure = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
            }
        };

        // The garden id is read at call time, so the photo goes to whichever garden is selected at
        // that moment.
        new DataManager().call(DataConnection.getService(GardenAssistantService.class).addGardenPhoto(((App) App.getInstance()).getSelectedGardenId(), gardenPlantId, toSend), success, failure);
    }
}
