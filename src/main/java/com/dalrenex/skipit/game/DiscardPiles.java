/*
 * Lays out and draws four shared CardPile actors on a background strip. It also answers which pile
 * a dropped card lands on, which pile accepts the card, and which pile is nearest in rank. The
 * constructor's init call builds the piles, sizes them from the screen size and adds this actor to
 * the stage; onResize repeats the same layout. The lookups scan the piles in index order 0 to 3,
 * so a lower index wins when two piles qualify.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DiscardPiles extends Actor
{
  protected CardPile[] mDiscardPiles;

  protected GameWorld       mWorld;

  private TextureRegion mTexture;

  public DiscardPiles( GameWorld world )
  {
    super();

    mWorld = world;

    init();
  }

  /**
   * Returns the first pile, in index order, whose own bounds test accepts the card at point (x,
   * y), or null when no pile does.
   */
  public CardPile checkBounds( float x, float y, final Card card )
  {
    for ( int i = 0; i < 4; ++i )
    {
      if ( mDiscardPiles[ i ].checkBounds( x, y, card ) )
      {
        return mDiscardPiles[ i ];
      }
    }

    return null;
  }

  public void dispose()
  {
  }

  @Override
  public void draw( Batch batch, float parentAlpha )
  {
    // The background is drawn first, across this actor's whole bounds, so that the piles drawn
    // after it appear on top of it.
    batch.draw( mTexture, getX(), getY(), 0.f, 0.f, getWidth(), getHeight(), 1.f, 1.f, 0 );

    for ( int i = 0; i < 4; ++i )
    {
      mDiscardPiles[ i ].draw( batch, parentAlpha );
    }
  }

  // picks the pile whose top card is the fewest ranks below the given card, wrapping around
  public CardPile getClosestPile( final Card card )
  {
    CardPile closestPile = null;
    int delta = 100;
    for ( int i = 0; i < 4; ++i )
    {
      int dx = -1;
      CardPile cardPile = mDiscardPiles[ i ];
      Card pileCard = cardPile.peekCard();
      // An empty pile scores one more than the card's ordinal; for example, card ordinal 5 gives a
      // distance of 6.
      if ( pileCard == null )
      {
        dx = 1;
        dx += card.getType().ordinal();
      }
      else
      {
        // A top card at or above the card's ordinal wraps around: top 7 and card 5 give 12 - 7 + 5
        // = 10. A lower top card gives the plain gap: top 3 and card 5 give 2.
        if ( pileCard.getType().ordinal() >= card.getType().ordinal() )
        {
          dx = 12;
          dx -= pileCard.getType().ordinal();
          dx += card.getType().ordinal();
        }
        else
        {
          dx = card.getType().ordinal();
          dx -= pileCard.getType().ordinal();
        }
      }

      // The strict comparison keeps the earlier pile when two piles are the same distance away.
      if ( delta > dx )
      {
        delta = dx;
        closestPile = cardPile;
      }
    }

    return closestPile;
  }

  /**
   * The index is 0-based and is not checked; a value outside 0..3 throws
   * ArrayIndexOutOfBoundsException.
   */
  public CardPile getDiscardPile( int which )
  {
    return mDiscardPiles[ which ];
  }

  public CardPile getDiscardPile( Card card )
  {
    // Returns the first pile, in index order, whose canBeHit accepts the card, or null when none
    // does.
    CardPile cardPile = null;
    for ( int i = 0; i < 4; ++i )
    {
      cardPile = mDiscardPiles[ i ];

      if ( cardPile.canBeHit( card ) )
      {
        return cardPile;
      }
    }

    return null;
  }

  public void init()
  {
    mTexture = mWorld.getScreen().getCardTextures().getBackground();

    mDiscardPiles = new CardPile[ 4 ];

    // The constructor's second argument runs from 1 to 4, one above the array index.
    mDiscardPiles[ 0 ] = new CardPile( mWorld, 1 );
    mDiscardPiles[ 1 ] = new CardPile( mWorld, 2 );
    mDiscardPiles[ 2 ] = new CardPile( mWorld, 3 );
    mDiscardPiles[ 3 ] = new CardPile( mWorld, 4 );

    // The layout step must come after the array is filled, because it sizes every pile.
    populatePilesPos( false );

    mWorld.getScreen().getStage().addActor( this );
  }

  public void maybeHighlightForThrow( final Card card, boolean isStockCard )
  {
    for ( int i = 0; i < 4; ++i )
    {
      mDiscardPiles[ i ].maybeHighlightForThrow( card, isStockCard );
    }
  }

  public void onResize()
  {
    // Passing true here tells each pile's initHighlight that this is a relayout rather than the
    // first layout.
    populatePilesPos( true );

    for ( int i = 0; i < 4; ++i )
    {
      CardPile cardPile = mDiscardPiles[ i ];
      if ( cardPile != null )
      {
        cardPile.onResize();
      }
    }
  }

  public Card peekCard( int which )
  {
    return mDiscardPiles[ which ].peekCard();
  }

  private void populatePilesPos( boolean isOnResize )
  {
    // Example on a 1200 x 800 screen: x = 3, y = 160 + 40 = 200, w = 600 - 60 = 540, h is about
    // 216.2.
    float x = Gdx.graphics.getWidth() / 400.f;
    float y = Gdx.graphics.getHeight() / 5.f + Gdx.graphics.getHeight() / 20.f;
    float w = Gdx.graphics.getWidth() / 2.f - Gdx.graphics.getWidth() / 20.f;
    float h = Gdx.graphics.getHeight() / 3.7f;

    setPosition( x, y );

    setWidth( w );
    setHeight( h );

    float paddingX = Gdx.graphics.getWidth() / 30f;
    float separatorX = Gdx.graphics.getWidth() / 35f;
    // On that 1200 px width, padding is 40 and the separator is about 34.3, so pileWidth = (540 -
    // 102.9 - 80) / 4, about 89.3, and pile i sits at x = 43 + i × 123.6.
    float pileWidth = ( getWidth() - separatorX * 3 - paddingX * 2 ) / 4;

    for ( int i = 0; i < 4; ++i )
    {
      Actor widget = mDiscardPiles[ i ];
      if ( widget == null )
      {
        continue;
      }

      // Piles take 62.5% of the strip height and start 20% of it above the strip's bottom; on an
      // 800 px screen that is 135.1 tall at y of about 243.2.
      widget.setHeight( getHeight() * 2.5f / 4f );
      mDiscardPiles[ i ].setWidth( pileWidth );
      mDiscardPiles[ i ].setY( getY() + getHeight() * 0.2f );
      mDiscardPiles[ i ].setX( this.getX() + paddingX + i * ( pileWidth + separatorX ) );

      mDiscardPiles[ i ].initHighlight( isOnResize );
    }
  }
}
