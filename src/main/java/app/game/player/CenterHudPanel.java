/*
 * Lays out the HUD for the seat centered horizontally at the top of the screen, with every size
 * derived from the screen's width and height. It places a square frame, a smaller back square
 * centered inside the frame, an overlay bar just under the back square, and a badge to the frame's
 * right. The constructor's layout(false) sets the sprites and creates the stock pile, and
 * onResize's layout(true) moves only the bounds before calling super.onResize. layoutStock hangs
 * the stock pile from the overlay.
 */
package app.game.player;

import com.badlogic.gdx.Gdx;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.PlayerPileArea;

import app.match.Bounds;

/**
 * HUD panel for the center seat.
 */
public class CenterHudPanel extends PlayerActor {
    /**
     * Creates the panel and initial layout.
     *
     * @param playerIndex seat index
     * @param game game world
     */
    public CenterHudPanel(int playerIndex, GameWorld game) {
        super(playerIndex, game);
        layout(false);
    }

    /** Applies default portrait positions, scales, and sprites. */
    private void layout(boolean boundsOnly) {
        // On a 1080x1920 screen: w = 320, x = 540 - 160 = 380 and y = 1920 - 19.2 - 320 = 1580.8,
        // so the frame's top sits a 1% margin below the screen height.
        float w = Gdx.graphics.getHeight() / 6f;
        float x = Gdx.graphics.getWidth() / 2f - w / 2f;
        float y = Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 100f - w;
        if (boundsOnly) setIdleBounds(new Bounds(x, y, 0f, 0f, w, w, 1f, 1f, 0f));
        else setIdleSprite(game.getScreen().getCardTextures().getFrame(), new Bounds(x, y, 0f, 0f, w, w, 1f, 1f, 0f));

        float backSize = Gdx.graphics.getHeight() / 8f;
        float backX = Gdx.graphics.getWidth() / 2f - backSize / 2f;
        // Subtracting (w - backSize) / 2 centers the back square in the frame. With w = 320 and
        // backSize = 240 that term is 40, giving backY = 1620.8.
        float backY = Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 100f - backSize - (w - backSize) / 2f;
        if (boundsOnly) updateBackBounds(new Bounds(backX, backY, 0f, 0f, backSize, backSize, 1f, 1f, 0f));
        else setBackBounds(new Bounds(backX, backY, 0f, 0f, backSize, backSize, 1f, 1f, 0f));

        float overlayHeight = Gdx.graphics.getHeight() / 16f;
        float overlayWidth = Gdx.graphics.getWidth() / 5f;
        float overlayX = Gdx.graphics.getWidth() / 2f - overlayWidth / 2f;
        float overlayY = backY - overlayHeight;
        if (boundsOnly) updateOverlayBounds(new Bounds(overlayX, overlayY, 0f, 0f, overlayWidth, overlayHeight, 1f, 1f, 0f));
        else setOverlay(game.getScreen().getCardTextures().getButton6(), new Bounds(overlayX, overlayY, 0f, 0f, overlayWidth, overlayHeight, 1f, 1f, 0f));

        // The stock pile is created only on the first layout, and a resize keeps the same object.
        if (!boundsOnly) stockPile = new PlayerPileArea(game, this);

        float badgeHeight = getCardHeight();
        float badgeWidth = getCardWidth();
        float badgeX = x + w + Gdx.graphics.getWidth() / 100f + Gdx.graphics.getHeight() / 100f;
        float badgeY = y + (w - badgeHeight) / 2f;
        if (boundsOnly) setBadgeBounds(new Bounds(badgeX, badgeY, 0f, 0f, badgeWidth, badgeHeight, 1f, 1f, 0f));
        else setBadge(game.getScreen().getCardTextures().getButton7(), new Bounds(badgeX, badgeY, 0f, 0f, badgeWidth, badgeHeight, 1f, 1f, 0f));
    }

    /** Places the stock pile below the center panel. */
    @Override
    public void layoutStock(PlayerPileArea stock) {
        float h = Gdx.graphics.getHeight() / 3.8f;
        float w = Gdx.graphics.getWidth() / 3.1f;
        float x = Gdx.graphics.getWidth() / 2f - w / 2f;
        // Reads overlayBounds, so layout must have run first. The stock's top edge lands at the
        // overlay's vertical middle: with box.y = 1500.8, height 120 and h = 1920 / 3.8 ≈ 505.3,
        // its y is about 1055.5.
        Bounds box = overlayBounds;
        stock.setPosition(x, box.y + box.height / 2f - h);
        stock.setWidth(w);
        stock.setHeight(h);
    }

    /** Hand spacing for this seat. */
    @Override
    public float getHandSpacing() {
        return 180f;
    }

    /** Rebuilds panel bounds after resize. */
    @Override
    public void onResize() {
        layout(true);
        super.onResize();
    }
}
