package cytabex.a4deucesgaming.com.troubledwaters;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;

/**
 * Starts the game as a phone's launcher would and plays it until the first choice shows, then
 * prints the screen's list and buttons and saves the screen as target/game-screen.png. Run it with
 * the command in README.md; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class PlayGame {

    @Test
    public void play() throws IOException {
        MainGameActivity game = Phone.launch().get();

        Phone.playUntilChoices(game);
        Button a = game.findViewById(R.id.main_game_activity_choose_a_button);
        Button b = game.findViewById(R.id.main_game_activity_choose_b_button);

        for (String cell : Phone.cells((RecyclerView) game.findViewById(R.id.story_recycler_view))) {
            System.out.println("cell: " + cell);
        }
        System.out.println("A enabled: " + a.isEnabled() + ", B enabled: " + b.isEnabled());

        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/game-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen saved as target/game-screen.png");
    }
}
