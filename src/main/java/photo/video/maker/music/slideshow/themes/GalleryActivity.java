package photo.video.maker.music.slideshow.themes;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import app.models.SelectedImageItem;

// Skeleton: issue 5 (Gallery) fills this in.
public class GalleryActivity extends AppCompatActivity {
    public static ArrayList<SelectedImageItem> selectedImages = new ArrayList<>();
    public static RecyclerView.Adapter<?> selectedImagesAdapter;
    public static String selectionMode = "view";
    public static TextView selectedCountText;
    public static int multipleImageLimit;
    public static int cropRequestCode = 10001;
}
