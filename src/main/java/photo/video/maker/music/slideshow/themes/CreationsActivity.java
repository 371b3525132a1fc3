package photo.video.maker.music.slideshow.themes;

import androidx.appcompat.app.AppCompatActivity;

// Skeleton: issue 9 (My Creations and Favourites) fills this in.
public class CreationsActivity extends AppCompatActivity {
}
