/*
 * Robolectric tests for the multi-frame collage editor, driven through the shared static helpers
 * imported from CollageMakerTest. Each test starts the editor with the three multi frames in
 * FRAMES, optionally preselecting one, answers the photo request the editor starts at once, and
 * then checks the layout children, the overlay colour and the layout params after clicks.
 */
package com.utilities.mortgagecalculator;

import static com.utilities.mortgagecalculator.CollageMakerTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.utilities.mortgagecalculator.activities.LoadFrameActivity;
import com.utilities.mortgagecalculator.activities.LoadTextActivity;
import com.utilities.mortgagecalculator.activities.MultiFramesCollageMakerActivity;
import com.utilities.mortgagecalculator.activities.MultiFramesCollageMakerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiFramesMakerTest {

    /**
     * Comma-separated frame names handed to the editor; a frame index returned by the frame picker
     * counts from the start of this list, so index 0 is multi_1.
     */
    private static final String FRAMES = "multi_1,multi_2,multi_3";

    /**
     * Returns the top-left pixel of the overlay image, polling until its drawable is set because
     * the image may arrive after the click that triggers it.
     */
    private static int overlayColor(MultiFramesCollageMakerActivity a) throws Exception {
        ImageView overlay = last(a, ImageView.class);
        until(() -> overlay.getDrawable() != null);
        return shown(overlay).getPixel(0, 0);
    }

    @Test
    public void eachPickedPhotoLiesUnderTheFrameAndFramePickerReopensPicker() throws Exception {
        MultiFramesCollageMakerActivity a = start(MultiFramesCollageMakerActivity.class, FRAMES, "multi_2");
        result(a, started(a, Intent.ACTION_GET_CONTENT), photos(a, 2));
        ViewGroup layout = a.findViewById(R.id.imageLayout);
        // The child count is one plus two per picked photo: two photos give five children.
        assertEquals(1 + 2 * 2, layout.getChildCount());
        assertEquals(frameColor(a, "multi_2"), overlayColor(a));

        click(a, R.id.imgShape);
        Intent frames = started(a, LoadFrameActivity.class);
        // The frame picker is asked for the multi-frame set by this extra, and answering with
        // index 0 selects multi_1.
        assertEquals("multiple", frames.getStringExtra("frames_array"));
        result(a, frames, new Intent().putExtra(MultiFramesCollageMakerFragment.EXTRA_FRAME_INDEX, 0));
        result(a, started(a, Intent.ACTION_GET_CONTENT), photos(a, 1));
        // The earlier two photos and the one just picked make three, so seven children are
        // expected.
        assertEquals(1 + 3 * 2, layout.getChildCount());
        assertEquals(frameColor(a, "multi_1"), overlayColor(a));

        saveAndShare(a);
        leaveWhileSaving(a);
    }

    @Test
    public void fillTextAndIconLand() throws Exception {
        MultiFramesCollageMakerActivity a = start(MultiFramesCollageMakerActivity.class, FRAMES, null);
        started(a, Intent.ACTION_GET_CONTENT);
        fillLands(a);

        click(a, R.id.imgAddText);
        textAndIconLand(a, started(a, LoadTextActivity.class));
    }

    @Test
    public void rotateNextBlurAndFullScreenAct() throws Exception {
        MultiFramesCollageMakerActivity a = start(MultiFramesCollageMakerActivity.class, FRAMES, "multi_3");
        started(a, Intent.ACTION_GET_CONTENT);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.findViewById(R.id.imageLayout).getLayoutParams();
        Bitmap sharp = BitmapFactory.decodeResource(a.getResources(), R.drawable.multi_3);

        blurToggles(a, sharp);
        click(a, R.id.imgRotate);
        click(a, R.id.imgFullScreen);
        // Full screen is a toggle: the first click narrows the layout to 340 dp and the second
        // gives it back MATCH_PARENT width, both read from the same params object.
        assertEquals(dp(a, 340), lp.width);
        click(a, R.id.imgFullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);

        // Past the last frame, next wraps to the first and starts it over upright.
        click(a, R.id.imgNext);
        click(a, R.id.imgRotate);
        // After wrapping and one rotate, the background's top-left pixel must still match
        // multi_1's frame colour.
        assertEquals(frameColor(a, "multi_1"), shown(a, R.id.imgBackground).getPixel(0, 0));
        click(a, R.id.imgFullScreen);
        assertEquals(dp(a, 340), lp.width);
    }
}
