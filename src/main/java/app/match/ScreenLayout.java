/*
 * Computes screen-relative sizes and positions for the play area, banner, four player areas,
 * avatars, name labels, badges, indicators, cards and table piles, and stores them in public float
 * fields of one shared instance. Every value derives from the libGDX graphics width and height
 * read in computeLayout, which only refresh calls, so the fields stay 0 until refresh runs and
 * keep old values until it runs again after a size change. Coordinates put y=0 at the bottom edge:
 * the bottom area sits at y 0 and the top area at screenHeight minus its height.
 */
package app.match;

import com.badlogic.gdx.Gdx;

public class ScreenLayout {

    private static ScreenLayout instance;

    public float screenWidth;
    public float screenHeight;

    // Central play area
    public float scaledWidth;
    public float scaledHeight;
    public float scaledOffsetX;
    public float scaledOffsetY;

    // Banner
    public float halfWidth;
    public float bannerHeight;
    public float bannerX;
    public float bannerY;

    // Player areas: bottom, top, left, right
    public float bottomAreaWidth;
    public float bottomAreaHeight;
    public float bottomAreaX;
    public float bottomAreaY;

    public float topAreaWidth;
    public float topAreaHeight;
    public float topAreaX;
    public float topAreaY;

    public float leftAreaWidth;
    public float leftAreaHeight;
    public float leftAreaX;
    public float leftAreaY;

    public float rightAreaWidth;
    public float rightAreaHeight;
    public float rightAreaX;
    public float rightAreaY;

    // Avatars
    public float avatarWidth;
    public float avatarHeight;
    public float bottomAvatarX;
    public float bottomAvatarY;
    public float topAvatarX;
    public float topAvatarY;
    public float leftAvatarX;
    public float leftAvatarY;
    public float rightAvatarX;
    public float rightAvatarY;

    // Name labels
    public float nameLabelWidth;
    public float nameLabelHeight;
    public float leftNameLabelX;
    public float leftNameLabelY;
    public float rightNameLabelX;
    public float rightNameLabelY;

    // Badges next to the avatars
    public float badgeWidth;
    public float badgeHeight;
    public float bottomBadgeX;
    public float bottomBadgeY;
    public float topBadgeX;
    public float topBadgeY;
    public float leftBadgeX;
    public float leftBadgeY;
    public float rightBadgeX;
    public float rightBadgeY;

    // Indicators: position and angle
    public float indicatorWidth;
    public float indicatorHeight;
    public float lowerLeftIndicatorX;
    public float lowerLeftIndicatorY;
    public float lowerLeftIndicatorAngle;
    public float upperRightIndicatorX;
    public float upperRightIndicatorY;
    public float upperRightIndicatorAngle;
    public float lowerLeftIndicatorAltX;
    public float lowerLeftIndicatorAltY;
    public float lowerLeftIndicatorAltAngle;
    public float upperLeftIndicatorX;
    public float upperLeftIndicatorY;
    public float upperLeftIndicatorAngle;

    // Cards
    public float cardWidth;
    public float cardHeight;
    public float smallCardWidth;
    public float smallCardHeight;

    // Piles in the middle of the table
    public float pileCardWidth;
    public float pileCardHeight;
    public float leftPileX;
    public float leftPileY;
    public float rightPileX;
    public float rightPileY;
    public float lowerPileX;
    public float lowerPileY;
    public float upperPileX;
    public float upperPileY;

    private ScreenLayout() {
    }

    /**
     * Returns the shared instance without computing anything, so refresh has to run before any
     * field is read.
     */
    public static ScreenLayout getInstance() {
        if (instance == null) instance = new ScreenLayout();
        return instance;
    }


    /**
     * The worked numbers in these comments use a 1920 by 1080 screen.
     */
    private void computeLayout() {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        float factor = 1.5f;
        // The play area is two thirds of each side: 1920x1080 gives 1280x720, and scaledOffsetX
        // (1920-1280)/2 = 320 centres it horizontally.
        scaledWidth = screenWidth / factor;
        scaledHeight = screenHeight / factor;
        scaledOffsetX = (screenWidth - scaledWidth) / 2f;
        scaledOffsetY = (screenHeight - scaledHeight) / factor;

        // The banner is half the screen wide and centred: halfWidth 960 gives bannerX (1920-960)/2
        // = 480, with height 72 at y 90.
        halfWidth = screenWidth / 2f;
        bannerHeight = screenHeight / 15f;
        bannerX = (screenWidth - halfWidth) / 2f;
        bannerY = screenHeight / 12f;

        // The bottom area spans 7/12 of the width and is centred on the bottom edge: 1120 wide at
        // x 400, about 154 high.
        bottomAreaWidth = screenWidth * 7f / 12f;
        bottomAreaHeight = screenHeight / 7f;
        bottomAreaX = (screenWidth - bottomAreaWidth) / 2f;
        bottomAreaY = 0f;

        // The top area is narrower at 4.5/12 of the width: 720 wide at x 600, touching the top
        // edge at y about 926.
        topAreaWidth = screenWidth * 4.5f / 12f;
        topAreaHeight = screenHeight / 7f;
        topAreaX = (screenWidth - topAreaWidth) / 2f;
        topAreaY = screenHeight - topAreaHeight;

        // The side columns are a twelfth of the width (160) and 4.5/7 of the height (about 694),
        // vertically centred at y about 193; the right column starts at x 1760.
        leftAreaHeight = screenHeight * 4.5f / 7f;
        leftAreaWidth = screenWidth / 12f;
        leftAreaX = 0f;
        leftAreaY = (screenHeight - leftAreaHeight) / 2f;

        rightAreaWidth = screenWidth / 12f;
        rightAreaHeight = 4.5f * screenHeight / 7f;
        rightAreaX = screenWidth - rightAreaWidth;
        rightAreaY = (screenHeight - rightAreaHeight) / 2f;

        // Avatars are square at 180 by 180, and name labels are 384 by 72.
        nameLabelHeight = screenHeight / 15f;
        nameLabelWidth = screenWidth / 5f;
        avatarHeight = screenHeight / 6f;
        avatarWidth = avatarHeight;

        bottomAvatarX = bottomAreaX + screenWidth / 50f;
        bottomAvatarY = 0f;
        topAvatarX = topAreaX + topAreaWidth - avatarWidth + screenWidth / 50f;
        topAvatarY = screenHeight - avatarHeight;
        // The left avatar is centred over a name label that starts at x 0: (384-180)/2 = 102, and
        // leftNameLabelX below gives back 102 + (180-384)/2 = 0.
        leftAvatarX = (nameLabelWidth - avatarWidth) / 2f;
        leftAvatarY = leftAreaY + leftAreaHeight - avatarHeight - screenHeight / 50f;
        // This mirrors the left side: the avatar sits at 1920-180-102 = 1638, centred over the
        // label at rightNameLabelX 1536.
        rightAvatarX = screenWidth - avatarWidth - (nameLabelWidth - avatarWidth) / 2f;
        // The right side is built upward from its label, 108 above the right area's bottom, with
        // the avatar directly on top, so rightNameLabelY has to be set before rightAvatarY.
        rightNameLabelY = rightAreaY + screenHeight / 10f;
        rightAvatarY = rightNameLabelY + nameLabelHeight;
        leftNameLabelX = leftAvatarX + (avatarWidth - nameLabelWidth) / 2f;
        rightNameLabelX = screenWidth - nameLabelWidth;
        // The left label hangs directly below the left avatar, which is why leftAvatarY is
        // computed earlier.
        leftNameLabelY = leftAvatarY - nameLabelHeight;

        // Badges are 72 high and 108 wide and sit at fractions of the avatar box: three quarters
        // across and up for the side avatars, 0.9 across and half up for the bottom one, and for
        // the top one a quarter up minus the badge height, so it hangs below that point.
        badgeHeight = screenHeight / 15f;
        badgeWidth = badgeHeight * 1.5f;
        bottomBadgeX = bottomAvatarX + 0.9f * avatarWidth;
        bottomBadgeY = avatarHeight / 2f + bottomAvatarY;
        leftBadgeX = leftAvatarX + avatarWidth * 3f / 4f;
        leftBadgeY = leftAvatarY + avatarHeight * 3f / 4f;
        rightBadgeX = rightAvatarX + avatarWidth * 3f / 4f;
        rightBadgeY = rightAvatarY + avatarHeight * 3f / 4f;
        topBadgeX = topAvatarX + 3f * avatarWidth / 4f;
        topBadgeY = topAvatarY + avatarHeight / 4f - badgeHeight;

        // Indicators are 90 high and 180 wide and are placed relative to the name-label y values
        // computed above; the alt lower-left indicator shares the lower-left position and differs
        // only in angle.
        indicatorHeight = screenHeight / 12f;
        indicatorWidth = indicatorHeight * 2f;
        lowerLeftIndicatorX = leftAreaX + leftAreaWidth + screenWidth / 10f;
        lowerLeftIndicatorY = leftNameLabelY - indicatorHeight - screenHeight / 20f;
        lowerLeftIndicatorAngle = 150f;
        lowerLeftIndicatorAltX = lowerLeftIndicatorX;
        lowerLeftIndicatorAltY = lowerLeftIndicatorY;
        lowerLeftIndicatorAltAngle = 300f;
        upperLeftIndicatorX = leftAreaX + leftAreaWidth + screenWidth / 5f;
        upperLeftIndicatorY = leftNameLabelY + nameLabelHeight + screenHeight / 20f;
        upperLeftIndicatorAngle = 30f;
        upperRightIndicatorX = rightAreaX - indicatorWidth - screenWidth / 10f;
        upperRightIndicatorY = rightNameLabelY + nameLabelHeight + screenHeight / 20f;
        upperRightIndicatorAngle = 330f;

        // Full cards keep a 1.4 height-to-width ratio, about 308.6 by 220; small cards are 108 by
        // about 77.
        cardHeight = screenHeight / 3.5f;
        cardWidth = cardHeight / 1.4f;
        smallCardHeight = screenHeight / 10f;
        smallCardWidth = smallCardHeight / 1.4f;

        // Pile cards are 216 by about 166 (ratio 1.3). The lower and upper piles share a centred x
        // and meet at y = screenHeight/1.7 (about 635): one ends there and the other starts there.
        pileCardHeight = screenHeight / 5f;
        pileCardWidth = pileCardHeight / 1.3f;
        lowerPileX = (screenWidth - pileCardWidth) / 2f;
        lowerPileY = screenHeight / 1.7f - pileCardHeight;
        upperPileX = (screenWidth - pileCardWidth) / 2f;
        upperPileY = screenHeight / 1.7f;
        // Side piles lie rotated, so width and height swap
        leftPileX = screenWidth / 2f - pileCardHeight;
        leftPileY = screenHeight / 1.7f - pileCardWidth / 2f;
        rightPileX = screenWidth / 2f;
        rightPileY = screenHeight / 1.7f - pileCardWidth / 2f;
    }

    /**
     * Re-reads the current graphics size and recomputes every field; computeLayout has no other
     * caller.
     */
    public void refresh() {
        computeLayout();
    }
}
