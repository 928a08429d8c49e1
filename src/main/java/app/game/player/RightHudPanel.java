/*
 * Lays out the HUD for the seat centered at five sixths of the screen width near the top, with
 * each size taken from the screen's width and height. It places a square frame, a back square
 * centered inside the frame, an overlay bar under the back square, and a badge beside the frame.
 * The constructor's layout(false) sets the sprites and creates the stock pile, and onResize's
 * layout(true) moves only the bounds before calling super.onResize. layoutStock reads the overlay
 * bounds, so it relies on layout having run.
 */
package app.game.player;

import com.badlogic.gdx.Gdx;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.PlayerPileArea;

import app.match.Bounds;

/**
 * HUD panel for the right-side seat.
 */
public class RightHudPanel extends PlayerActor {
    /**
     * Creates the panel and initial layout.
     *
     * @param playerIndex seat index
     * @param game game world
     */
    public RightHudPanel(int playerIndex, GameWorld game) {
        super(playerIndex, game);
        layout(false);
    }

    /** Applies default portrait positions, scales, and sprites. */
    private void layout(boolean boundsOnly) {
        float w = Gdx.graphics.getHeight() / 6f;
        // width - width / 6 centers the frame at five sixths of the width: a 1080-wide screen
        // gives a center of 900, and with w = 1920 / 6 = 320, x = 740.
        float x = Gdx.graphics.getWidth() - Gdx.graphics.getWidth() / 6f - w / 2f;
        float y = Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 100f - w;
        if (boundsOnly) setIdleBounds(new Bounds(x, y, 0f, 0f, w, w, 1f, 1f, 0f));
        else setIdleSprite(game.getScreen().getCardTextures().getFrame(), new Bounds(x, y, 0f, 0f, w, w, 1f, 1f, 0f));

        float backSize = Gdx.graphics.getHeight() / 8f;
        float backX = Gdx.graphics.getWidth() - Gdx.graphics.getWidth() / 6f - backSize / 2f;
        float backY = Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 100f - backSize - (w - backSize) / 2f;
        if (boundsOnly) updateBackBounds(new Bounds(backX, backY, 0f, 0f, backSize, backSize, 1f, 1f, 0f));
        else setBackBounds(new Bounds(backX, backY, 0f, 0f, backSize, backSize, 1f, 1f, 0f));

        float overlayHeight = Gdx.graphics.getHeight() / 16f;
        float overlayWidth = Gdx.graphics.getWidth() / 5f;
        float overlayX = Gdx.graphics.getWidth() - Gdx.graphics.getWidth() / 6f - overlayWidth / 2f;
        // overlayY = backY - overlayHeight puts the bar's top edge on the back square's bottom
        // edge; on a 1920-tall screen that is 1620.8 - 120 = 1500.8.
        float overlayY = backY - overlayHeight;
        if (boundsOnly) updateOverlayBounds(new Bounds(overlayX, overlayY, 0f, 0f, overlayWidth, overlayHeight, 1f, 1f, 0f));
        else setOverlay(game.getScreen().getCardTextures().getButton6(), new Bounds(overlayX, overlayY, 0f, 0f, overlayWidth, overlayHeight, 1f, 1f, 0f));

        if (!boundsOnly) stockPile = new PlayerPileArea(game, this);

        float badgeHeight = getCardHeight();
        float badgeWidth = getCardWidth();
        float badgeX = x + w + Gdx.graphics.getWidth() / 100f + Gdx.graphics.getHeight() / 100f;
        // Badge is centered vertically on the idle square; its width comes from getCardWidth and its
        // height from getCardHeight.
        float badgeY = y + (w - badgeHeight) / 2f;
        if (boundsOnly) setBadgeBounds(new Bounds(badgeX, badgeY, 0f, 0f, badgeWidth, badgeHeight, 1f, 1f, 0f));
        else setBadge(game.getScreen().getCardTextures().getButton7(), new Bounds(badgeX, badgeY, 0f, 0f, badgeWidth, badgeHeight, 1f, 1f, 0f));
    }

    /** Places the stock pile below the right panel. */
    @Override
    public void layoutStock(PlayerPileArea stock) {
        float h = Gdx.graphics.getHeight() / 3.8f;
        float w = Gdx.graphics.getWidth() / 3.1f;
        // With width 1080, w ≈ 348.4 and x = 900 - 174.2 = 725.8, so the stock ends at about
        // 1074.2, inside the right edge.
        float x = Gdx.graphics.getWidth() - Gdx.graphics.getWidth() / 6f - w / 2f;
        Bounds box = overlayBounds;
        stock.setPosition(x, box.y + box.height / 2f - h);
        stock.setWidth(w);
        stock.setHeight(h);
    }

    /** Hand spacing for this seat. */
    @Override
    public float getHandSpacing() {
        // This is the smallest hand spacing of the three seats; left uses 235 and center uses 180.
        return 125f;
    }

    /** Rebuilds side-panel bounds after resize. */
    @Override
    public void onResize() {
        layout(true);
        super.onResize();
    }
}
