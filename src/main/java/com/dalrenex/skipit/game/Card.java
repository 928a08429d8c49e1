/*
 * Models one playing card as a scene2d actor that animates itself between the deck, a player's
 * hand, the player's stock and discard piles, and the shared discard pile. setState is the entry
 * point: it records the old location and picks a libGDX action sequence from the pair of old and
 * new locations. That sequence is a move and scale, an optional flip done by squeezing the card
 * horizontally and swapping its texture, and then one of the prebuilt callback actions. Those
 * callbacks hand the card to the player, pile or world and advance the game. The owning player and
 * the pile references must be set before setState reads them. The touch listener records where a
 * drag started so that a rejected drop can animate back there.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.match.CardColor;
import app.match.CardRank;
import app.match.PileLocation;
import app.game.player.PlayerActor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class Card extends Actor {
   /**
    * Face texture for the current color and rank; setType reloads it, and draw only shows it once
    * it is copied into mCurrentTexture.
    */
   private TextureRegion mTexture;
   /**
    * Texture that draw paints; needsFlip treats the card as face-down exactly when this is the
    * same object as mBackTexture.
    */
   private TextureRegion mCurrentTexture;
   private final TextureRegion mBackTexture;
   /**
    * Current location; setState reads it as the old location before overwriting it, and onResize
    * uses it to choose which pile re-positions the card.
    */
   private PileLocation mState;
   private PlayerActor mPlayer;
   /**
    * Player discard pile the card sits on or is headed for; it is cleared once the card leaves it
    * for the global discard pile.
    */
   private DiscardPile mPlayerDiscardPile;
   private CardPile mGlobalDiscardPile;
   private final CardColor mColor;
   private CardRank mType;
   /**
    * mX and mY hold the card's position when the touch began, the target for the move-back
    * animations after a rejected drop.
    */
   private float mX;
   private float mY;
   /**
    * Fixed at construction from the original rank, so it stays true after a wild card takes a
    * numeric rank through setType.
    */
   private final boolean mIsWild;
   private final GameWorld mWorld;
   
   /**
    * Last step of the flip of the final stock card dealt, which starts the game.
    */
   private final Action mStartGame = new Action( ) {
      @Override
      public boolean act( float delta ) {
         tableOf( Card.this ).startGame( );
         return true;
      }
   };
   
   /**
    * Completion of a draw when the player is not hidden: it snaps the card into the hand slot,
    * adds it to the hand, refreshes the count label and removes the actor from the stage.
    * getTarget is this card because the sequence is attached with this card's addAction.
    */
   private final Action mCardDrawnComp = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerOf( Card.this ).setCardPosParams( Card.this.getThis( ) );
         playerOf( Card.this ).addCard( (Card)getTarget( ) );
         playerOf( Card.this ).updateCountLabel( );
         getTarget( ).remove( );
         return true;
      }
   };

   /**
    * Same as mCardDrawnComp, and because this was the last card of the deal it also schedules the
    * player's AI move.
    */
   private final Action mLastCardDrawnComp = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerOf( Card.this ).setCardPosParams( Card.this.getThis( ) );
         playerOf( Card.this ).addCard( (Card)getTarget( ) );
         playerOf( Card.this ).updateCountLabel( );
         getTarget( ).remove( );
         playerOf( Card.this ).scheduleAiMove( );
         return true;
      }
   };
   
   /**
    * Completion of a draw for a hidden player: the card is placed and added but stays on the
    * stage, face-up after its flip, and no count label is updated.
    */
   private final Action mCardDrawnHuman = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerOf( Card.this ).setCardPosParams( Card.this.getThis( ) );
         playerOf( Card.this ).addCard( (Card)getTarget( ) );
         return true;
      }
   };
   
   /**
    * After the last card of a hidden player's deal, the whole hand is laid out once and then the
    * AI move is scheduled.
    */
   private final Action mLastCardDrawnHuman = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerOf( Card.this ).setCardPosParams( Card.this.getThis( ) );
         playerOf( Card.this ).addCard( (Card)getTarget( ) );
         playerOf( Card.this ).layoutCards( );
         playerOf( Card.this ).scheduleAiMove( );
         return true;
      }
   };
   
   /**
    * Runs at the end of a wild card's transformation so the series check sees the card's new rank
    * rather than the wild rank.
    */
   private final Action mFliped = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).mayBeFormSeries( );
         return true;
      }
   };
   
   /**
    * Puts a card recycled from the global discard pile back into the remaining deck.
    */
   private final Action mReset = new Action( ) {
      @Override
      public boolean act( float delta ) {
         tableOf( Card.this ).getRemainingDeck( ).addCard( Card.this.getThis( ) );
         return true;
      }
   };
   
   /**
    * Final recycled card: after it is added the deck is shuffled, so shuffling happens once with
    * all cards present. Then the current player either wins (no cards left) or flips a stock card.
    */
   private final Action mResetLast = new Action( ) {
      @Override
      public boolean act( float delta ) {
         tableOf( Card.this ).getRemainingDeck( ).addCard( Card.this.getThis( ) );
         tableOf( Card.this ).getRemainingDeck( ).shuffleDeck( );
         if( tableOf( Card.this ).getCurrentPlayer( ).getCardCount( ) == 0 )
            tableOf( Card.this ).handleWinner( );
         else
            tableOf( Card.this ).getCurrentPlayer( ).flipStockPileCard( );
         return true;
      }
   };
   
   /**
    * Completion of a hand-to-global-discard throw for a non-hidden player. A wild card is squeezed
    * to 0.01 width around its center and takes the pile's required rank while thin. It then
    * expands, waits 0.2 s and runs mFliped, with the sound started alongside. Other cards check
    * for a series at once.
    */
   private final Action mGlobalCardThrownComp = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).updateCountLabel( );
         globalPileOf( Card.this ).hideOldCard( );

         // The wild test uses the current rank, so a wild already converted by setType follows the
         // non-wild path.
         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                Actions.parallel(
               Actions.sequence(
                   changeOriginAction( Card.this ),
                   Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                   changeToNumberAction( Card.this ),
                   Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                   Actions.delay( 0.2f ),
                   flipAction( Card.this )
               ),
               Actions.run( mPlayWildSoundRunnable )
            ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };
   
   /**
    * Variant for a hidden player: it lays out the remaining hand instead of updating the count
    * label, and otherwise follows the same wild or series logic.
    */
   private final Action mGlobalCardThrownHuman = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         globalPileOf( Card.this ).hideOldCard( );
         tableOf( Card.this ).getCurrentPlayer( ).layoutCards( );

         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                 Actions.parallel(
                         Actions.sequence(
                                 changeOriginAction( Card.this ),
                                 Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                                 changeToNumberAction( Card.this ),
                                 Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                                 Actions.delay( 0.2f ),
                                 flipAction( Card.this )
                         ),
                         Actions.run( mPlayWildSoundRunnable )
                 ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };
   
   /**
    * Completion of a stock-to-global-discard play; it refreshes the stock count instead of the
    * hand count.
    */
   private final Action mGlobalCardThrownComp1 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).updateStockCardCount( );
         globalPileOf( Card.this ).hideOldCard( );

         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                 Actions.parallel(
                         Actions.sequence(
                                 changeOriginAction( Card.this ),
                                 Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                                 changeToNumberAction( Card.this ),
                                 Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                                 Actions.delay( 0.2f ),
                                 flipAction( Card.this )
                         ),
                         Actions.run( mPlayWildSoundRunnable )
                 ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };

   /**
    * Same steps as mGlobalCardThrownComp1; setState selects it when the player is hidden.
    */
   private final Action mGlobalCardThrownHuman1 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).updateStockCardCount( );
         globalPileOf( Card.this ).hideOldCard( );

         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                 Actions.parallel(
                         Actions.sequence(
                                 changeOriginAction( Card.this ),
                                 Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                                 changeToNumberAction( Card.this ),
                                 Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                                 Actions.delay( 0.2f ),
                                 flipAction( Card.this )
                         ),
                         Actions.run( mPlayWildSoundRunnable )
                 ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };
   
   /**
    * After the next stock card has flipped face-up, it asks the current player to take the AI move
    * without the usual scheduling delay.
    */
   private final Action mPlayerStockFliped = new Action( ) {
      @Override
      public boolean act( float delta ) {
         tableOf( Card.this ).getCurrentPlayer( ).scheduleAiMoveNow( );
         return true;
      }
   };
   
   private final Action mGlobalCardThrownComp2 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         globalPileOf( Card.this ).hideOldCard( );
         playerPileOf( Card.this ).rearrange( );
         mPlayerDiscardPile = null;

         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                 Actions.parallel(
                         Actions.sequence(
                                 changeOriginAction( Card.this ),
                                 Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                                 changeToNumberAction( Card.this ),
                                 Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                                 Actions.delay( 0.2f ),
                                 flipAction( Card.this )
                         ),
                         Actions.run( mPlayWildSoundRunnable )
                 ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };
   
   /**
    * Same steps as mGlobalCardThrownComp2; setState selects it when the player is hidden.
    */
   private final Action mGlobalCardThrownHuman2 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         globalPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         globalPileOf( Card.this ).hideOldCard( );
         playerPileOf( Card.this ).rearrange( );
         mPlayerDiscardPile = null;

         if( getThis( ).getType( ) == CardRank.WILD ) { // Removing wild.
            addAction(
                 Actions.parallel(
                         Actions.sequence(
                                 changeOriginAction( Card.this ),
                                 Actions.scaleTo( 0.01f, 1.0f, 0.2f ),
                                 changeToNumberAction( Card.this ),
                                 Actions.scaleTo( 1.0f, 1.0f, 0.2f ),
                                 Actions.delay( 0.2f ),
                                 flipAction( Card.this )
                         ),
                         Actions.run( mPlayWildSoundRunnable )
                 ) );
         }
         else {
            globalPileOf( Card.this ).mayBeFormSeries( );
         }
         return true;
      }
   };
   
   /**
    * Completion of a discard from the hand to the player's own discard pile. Placing the card
    * there ends the turn via moveToNextPlayer, after the pile and count label are updated.
    */
   private final Action mCardThrownComp = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).updateCountLabel( );
         playerPileOf( Card.this ).hideOldCard( );
         tableOf( Card.this ).moveToNextPlayer( );
         return true;
      }
   };
   
   /**
    * Hidden-player variant: the hand is laid out again before the turn passes.
    */
   private final Action mCardThrownHuman = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         playerPileOf( Card.this ).hideOldCard( );
         tableOf( Card.this ).getCurrentPlayer( ).layoutCards( );
         tableOf( Card.this ).moveToNextPlayer( );
         return true;
      }
   };
   
   /**
    * Swaps to the face texture while the card is squeezed to 0.01 width, so the swap is not
    * visible mid-flip.
    */
   private final Action mChangeToFrontTexture = new Action( ) {
      @Override
      public boolean act( float delta ) {
         mCurrentTexture = frontTextureOf( Card.this );
         return true;
      }
   };
   
   /**
    * Asks the global pile which rank the wild should become. setType reloads the face texture for
    * that rank, which is then shown.
    */
   private final Action mChangeToNumberTexture = new Action( ) {
      @Override
      public boolean act( float delta ) {
         CardRank type = globalPileOf( Card.this ).getWildCardType( );
         getThis( ).setType( type );
         mCurrentTexture = frontTextureOf( Card.this );
         return true;
      }
   };
   
   /**
    * setState resets the origin to 0,0, so each flip first needs a centered origin; otherwise the
    * horizontal squeeze would collapse toward the left edge.
    */
   private final Action mChangeOrigin = new Action( ) {
      @Override
      public boolean act( float delta ) {
         setOrigin( getWidth( ) / 2.0f, getHeight( ) / 2.0f );
         return true;
      }
   };
   
   /**
    * After a drop from the hand is refused, the card is snapped back into its hand slot, the hand
    * is relaid and the AI move is rescheduled.
    */
   private final Action mMoveCardBack = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerOf( Card.this ).setCardPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).layoutCards( );
         tableOf( Card.this ).getCurrentPlayer( ).scheduleAiMove( );
         return true;
      }
   };
   
   /**
    * Refused drop of a card already on a player discard pile: the pile re-places it and hides the
    * card beneath.
    */
   private final Action mMoveCardBack1 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         playerPileOf( Card.this ).setPosParams( Card.this.getThis( ) );
         playerPileOf( Card.this ).hideOldCard( );
         tableOf( Card.this ).getCurrentPlayer( ).scheduleAiMove( );
         return true;
      }
   };
   
   /**
    * Refused drop of a stock card: the card returns to the stock position.
    */
   private final Action mMoveCardBack2 = new Action( ) {
      @Override
      public boolean act( float delta ) {
         tableOf( Card.this ).getCurrentPlayer( ).setStockCardPosParams( Card.this.getThis( ) );
         tableOf( Card.this ).getCurrentPlayer( ).scheduleAiMove( );
         return true;
      }
   };
   
   /**
    * Drag handling: only the first pointer is accepted and only when the world validates the
    * touch. The start position is stored for move-backs and the card is raised above its
    * neighbours.
    */
   private final InputListener mListener = new InputListener( ) {
      @Override
      public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
         if( event.getPointer( ) > 0 )
            return false;
         if( !tableOf( Card.this ).isValidTouch( getThis( ) ) )
            return false;
         tableOf( Card.this ).getCurrentPlayer( ).setLocked( false );
         tableOf( Card.this ).highlightForThrow( getThis( ), true );
         mX = getThis( ).getX( );
         mY = getThis( ).getY( );
         toFront( );
         return true;
      }

      @Override
      public void touchDragged( InputEvent event, float x, float y, int pointer ) {
         // x and y are local to the card, so offsetting by half its size keeps the card centered
         // under the finger. For a 100-wide card touched at local x 70, it moves 20 right.
         getThis( ).moveBy( x - getThis( ).getWidth( ) / 2.0f, y - getThis( ).getHeight( ) / 2.0f );
      }

      @Override
      public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
         // The highlight is cleared before the world decides where the card goes, because that
         // decision can start a new animation.
         tableOf( Card.this ).highlightForThrow( getThis( ), false );
         tableOf( Card.this ).cardClicked( getThis( ), x, y );
      }
   };

   /**
    * The sound runnables are wrapped in Actions.run inside the parallel steps, so each sound
    * starts together with its movement rather than after it.
    */
   Runnable mPlayThrowSoundRunnable = new Runnable( ) {
      @Override
      public void run( ) {
         tableOf( Card.this ).getScreen( ).getSoundPlayer( ).playThrow( );
      }
   };

   Runnable mPlayPickSoundRunnable = new Runnable( ) {
      @Override
      public void run( ) {
         tableOf( Card.this ).getScreen( ).getSoundPlayer( ).playPick( );
      }
   };

   Runnable mPlayHitSoundRunnable = new Runnable( ) {
      @Override
      public void run( ) {
         tableOf( Card.this ).getScreen( ).getSoundPlayer( ).playHit( );
      }
   };

   Runnable mPlayWildSoundRunnable = new Runnable( ) {
      @Override
      public void run( ) {
         tableOf( Card.this ).getScreen( ).getSoundPlayer( ).playPhase( );
      }
   };

   Runnable mPlayDoneSoundRunnable = new Runnable( ) {
      @Override
      public void run( ) {
         tableOf( Card.this ).getScreen( ).getSoundPlayer( ).playDone( );
      }
   };

   /**
    * Starts face-up in the remaining deck with the textures for its color and rank. The world's
    * screen and textures must already exist. The wild flag is decided here once.
    */
   public Card( CardColor color, CardRank type, GameWorld world ) {
      mColor = color;
      mType = type;
      mWorld = world;
      mTexture = mWorld.getScreen( ).getCardTextures( ).getCard( mColor, mType );
      mCurrentTexture = mTexture;
      mBackTexture = mWorld.getScreen( ).getCardTextures( ).getCardBack( );
      mState = PileLocation.REMAINING_DECK;
      mPlayer = null;
      mIsWild = mType == CardRank.WILD;
      addListener( mListener );
   }

   /**
    * These static accessors return this card's prebuilt actions and fields; the wild animation
    * inside the inner actions reaches the enclosing card through them.
    */
   static Action changeOriginAction( Card card ) {
      return card.mChangeOrigin;
   }

   static Action changeToNumberAction( Card card ) {
      return card.mChangeToNumberTexture;
   }

   static Action flipAction( Card card ) {
      return card.mFliped;
   }

   static CardPile globalPileOf( Card card ) {
      return card.mGlobalDiscardPile;
   }

   static PlayerActor playerOf( Card card ) {
      return card.mPlayer;
   }

   static DiscardPile playerPileOf( Card card ) {
      return card.mPlayerDiscardPile;
   }

   static TextureRegion frontTextureOf( Card card ) {
      return card.mTexture;
   }

   static GameWorld tableOf( Card card ) {
      return card.mWorld;
   }

   /**
    * The owner is set before setState because the PLAYER branch reads it for the target slot and
    * size. isLast selects the variants that schedule the AI move, and time is the move duration in
    * seconds.
    */
   public void drawCard( float time, PlayerActor actor, boolean isLast ) {
      mPlayer = actor;
      setState( PileLocation.PLAYER, isLast, time );
   }

   /**
    * Parses the "color#rank" ordinal form produced by getString; for example "2#5" matches color
    * ordinal 2 with rank ordinal 5. Fewer than two tokens throws ArrayIndexOutOfBoundsException
    * and a non-numeric token throws NumberFormatException.
    */
   public boolean matches( String string ) {
      String[ ] tokens = string.split( "#" );
      int color = Integer.parseInt( tokens[ 0 ] );
      int type = Integer.parseInt( tokens[ 1 ] );
      return ( type == mType.ordinal( ) && color == mColor.ordinal( ) );
   }

   public CardColor getCardColor( ) {
      return mColor;
   }

   public PlayerActor getPlayer( ) {
      return mPlayer;
   }

   public DiscardPile getPlayerDiscardPile( ) {
      return mPlayerDiscardPile;
   }
   
   public PileLocation getState( ) {
      return mState;
   }

   /**
    * Uses the current rank, so a converted wild card reports its assigned rank, not WILD.
    */
   public String getString( ) {
      return mColor.ordinal( ) + "#" + mType.ordinal( );
   }
   
   public Card getThis( ) {
      return this;
   }

   public CardRank getType( ) {
      return mType;
   }

   /**
    * getXPos and getYPos return the drag start recorded at touchDown, not the current position.
    */
   public float getXPos( ) {
      return mX;
   }

   public float getYPos( ) {
      return mY;
   }
   
   public boolean isWild( ) {
      return mIsWild;
   }

   public boolean needsFlip( ) {
      return mCurrentTexture == mBackTexture;
   }

   /**
    * Re-places the card at its location's current coordinates after a screen size change.
    * Locations whose pile or owner is not yet set are skipped.
    */
   public void onResize( ) {
      switch( mState ) {
         case PLAYER_STOCK:
            if( mPlayer != null )
               mPlayer.setStockCardPosParams( this );
            break;
         case REMAINING_DECK:
            if( mWorld.getRemainingDeck( ) != null )
               mWorld.getRemainingDeck( ).setPosParams( this );
            break;
         case PLAYER:
            if( mPlayer != null )
               mPlayer.setCardPosParams( this );
            break;
         case PLAYER_DISCARD:
            if( mPlayerDiscardPile != null )
               mPlayerDiscardPile.setPosParams( this );
            break;
         case GLOBAL_DISCARD:
            if( mGlobalDiscardPile != null )
               mGlobalDiscardPile.setPosParams( getThis( ) );
            break;
         default:
            break;
      }
   }

   public void setGlobalDiscardPile( CardPile globalPile ) {
      mGlobalDiscardPile = globalPile;
   }

   public void setPlayerDiscardPile( DiscardPile pile ) {
      mPlayerDiscardPile = pile;
   }
   
   /**
    * Moves the card to a new location with an animation chosen by the old and new location. Any
    * unlisted pair returns with mState already changed and no animation. The flag `times` means
    * "last card" when dealing or recycling and "move back" for stock to stock. Most branches
    * attach their own sequence and return, while the PLAYER, PLAYER_STOCK and REMAINING_DECK
    * branches fall through to the shared addAction.
    */
   public void setState( PileLocation state, boolean times, float time ) {
      float duration, targetX, targetY;
      PileLocation oldState = mState;
      mState = state;
      SequenceAction action;
      MoveToAction movAction;
      ScaleToAction scaleAction;
      // scaleTo targets are absolute, so starting from scale 1 makes pile size over card size land
      // exactly on the pile. A card 120 wide thrown onto a 60-wide pile scales to 0.5.
      setScale( 1.0f, 1.0f );
      setRotation( 0.0f );
      setOrigin( 0.0f, 0.0f );
      toFront( );
      switch( mState ) {
         case GLOBAL_DISCARD:
            if( oldState == PileLocation.PLAYER ) { // From player's hand:
               if( !mPlayer.isHidden( ) ) {
                  mCurrentTexture = mTexture;
                  setVisible( true );
                  mWorld.getScreen( ).getStage( ).addActor( this );
                  toFront( );
                  // Duration follows world speed: 0.3 s at speed 2, 0.6 s at speed 1 and 0.8 s for
                  // any other value.
                  if( mWorld.speed( ) == 2 )
                     duration = 0.3f;
                  else if( mWorld.speed( ) == 1 )
                     duration = 0.6f;
                  else
                     duration = 0.8f;
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), duration );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), duration );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownComp ) );
               }
               else {
                  // Hidden players always use 0.3 s. The texture, visibility and stage are left as
                  // they are because the card is already on the stage face-up.
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), 0.3f );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), 0.3f );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownHuman ) );
               }
               return;
            } else if( oldState == PileLocation.PLAYER_STOCK ) {
               if( !mPlayer.isHidden( ) ) {
                  if( mWorld.speed( ) == 2 )
                     duration = 0.3f;
                  else if( mWorld.speed( ) == 1 )
                     duration = 0.6f;
                  else
                     duration = 0.8f;
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), duration );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), duration );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownComp1 ) );
               }
               else {
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), 0.3f );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), 0.3f );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownHuman1 ) );
               }
               return;
            } else if( oldState == PileLocation.PLAYER_DISCARD ) {
               if( !mPlayer.isHidden( ) ) {
                  if( mWorld.speed( ) == 2 )
                     duration = 0.3f;
                  else if( mWorld.speed( ) == 1 )
                     duration = 0.6f;
                  else
                     duration = 0.8f;
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), duration );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), duration );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownComp2 ) );
               }
               else {
                  movAction = Actions.moveTo( mGlobalDiscardPile.getX( ), mGlobalDiscardPile.getY( ), 0.3f );
                  scaleAction = Actions.scaleTo( mGlobalDiscardPile.getWidth( ) / getWidth( ), mGlobalDiscardPile.getHeight( ) / getHeight( ), 0.3f );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayHitSoundRunnable ) ), mGlobalCardThrownHuman2 ) );
               }
               return;
            } else
               return;
         case PLAYER_DISCARD:
            // Discarding from the hand to the player's own pile; the throw sound is used here
            // instead of the hit sound.
            if( oldState == PileLocation.PLAYER ) { // From player's hand:
               if( !mPlayer.isHidden( ) ) {
                  mCurrentTexture = mTexture;
                  setVisible( true );
                  mWorld.getScreen( ).getStage( ).addActor( this );
                  toFront( );
                  if( mWorld.speed( ) == 2 )
                     duration = 0.3f;
                  else if( mWorld.speed( ) == 1 )
                     duration = 0.6f;
                  else
                     duration = 0.8f;
                  movAction = Actions.moveTo( mPlayerDiscardPile.getX( ), mPlayerDiscardPile.getY( ), duration );
                  scaleAction = Actions.scaleTo( mPlayerDiscardPile.getWidth( ) / getWidth( ), mPlayerDiscardPile.getHeight( ) / getHeight( ), duration );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayThrowSoundRunnable ) ), mCardThrownComp ) );
               }
               else {
                  movAction = Actions.moveTo( mPlayerDiscardPile.getX( ), mPlayerDiscardPile.getY( ), 0.3f );
                  scaleAction = Actions.scaleTo( mPlayerDiscardPile.getWidth( ) / getWidth( ), mPlayerDiscardPile.getHeight( ) / getHeight( ), 0.3f );
                  addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayThrowSoundRunnable ) ), mCardThrownHuman ) );
               }
               return;
            } else if( oldState == PileLocation.PLAYER_DISCARD ) { // Move the card back to where the drag started.
               movAction = Actions.moveTo( getXPos( ), getYPos( ), 0.2f );
               addAction( Actions.sequence( movAction, mMoveCardBack1 ) );
               return;
            } else
               return;
         case PLAYER:
            // Dealing from the deck: the card appears face-down on the deck, then moves and scales
            // to the player's card size at the player's slot.
            if( oldState == PileLocation.REMAINING_DECK ) {
               mCurrentTexture = mBackTexture;
               mWorld.getRemainingDeck( ).setPosParams( this );
               setVisible( true );
               mWorld.getScreen( ).getStage( ).addActor( this );
               toFront( );

               targetX = mPlayer.getXPos( );
               targetY = mPlayer.getYPos( );
               float yScale = mPlayer.getCardHeight( ) / getHeight( );
               float xScale = mPlayer.getCardWidth( ) / getWidth( );

               // For hidden players the card flips face-up after it arrives: a 0.1 s squeeze, the
               // texture swap, a 0.1 s expand and a 0.2 s pause. Non-hidden players keep it
               // face-down, and the completion action removes it from the stage.
               if( mPlayer.isHidden( ) ) {
                  movAction = Actions.moveTo( targetX, targetY, time );
                  scaleAction = Actions.scaleTo( xScale, yScale, time );
                  if( times ) {
                     addAction( Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayPickSoundRunnable ) ), mChangeOrigin, 
                           Actions.scaleTo( 0.01f, 1.0f, 0.1f ), mChangeToFrontTexture, 
                           Actions.scaleTo( 1.0f, 1.0f, 0.1f ), Actions.delay( 0.2f ), mLastCardDrawnHuman ) );
                  } else {
                     addAction( Actions.sequence( Actions.parallel( movAction, scaleAction ), mChangeOrigin,
                                        Actions.scaleTo( 0.01f, 1.0f, 0.1f ), mChangeToFrontTexture, 
                                        Actions.scaleTo( 1.0f, 1.0f, 0.1f ), Actions.delay( 0.2f ), mCardDrawnHuman ) );
                  }
                  return;
               }

               movAction = Actions.moveTo( targetX, targetY, time );
               scaleAction = Actions.scaleTo( xScale, yScale, time );
               if( times ) {
                  action = Actions.sequence( Actions.parallel( movAction, scaleAction, Actions.run( mPlayPickSoundRunnable ) ), mLastCardDrawnComp );
               } else {
                  action = Actions.sequence( Actions.parallel( movAction, scaleAction ), mCardDrawnComp );
               }
            } else if( oldState == PileLocation.PLAYER ) { // Move the card back to where the drag started.
               movAction = Actions.moveTo( getXPos( ), getYPos( ), 0.2f );
               action = Actions.sequence( movAction, mMoveCardBack );
            } else
               return;
            break;
         case PLAYER_STOCK:
            // Stock to stock either moves a refused drag back (times true) or flips the top stock
            // card face-up and lets the AI act at once (times false).
            if( oldState == PileLocation.PLAYER_STOCK ) {
               if( times ) {
                  movAction = Actions.moveTo( getXPos( ), getYPos( ), 0.2f );
                  action = Actions.sequence( movAction, mMoveCardBack2 );
               }
               else {
                  mCurrentTexture = mBackTexture;
                  setVisible( true );
                  mWorld.getScreen( ).getStage( ).addActor( this );
                  toFront( );
                  action = Actions.sequence( mChangeOrigin, Actions.scaleTo( 0.01f, 1.0f, 0.2f ), mChangeToFrontTexture,
                        Actions.scaleTo( 1.0f, 1.0f, 0.2f ), Actions.delay( 0.2f ), mPlayerStockFliped );
               }
            }
            else if( oldState == PileLocation.REMAINING_DECK ) {
               mCurrentTexture = mBackTexture;
               mPlayer.setStockCardPosParams( this ); // Put in position.
               int count = mPlayer.updateStockCardCount( );
               if( count == mWorld.getPileSize( ) - 1 ) {
                  setVisible( true );
                  mWorld.getScreen( ).getStage( ).addActor( this );
                  toFront( );
                  return;
               }
               else if( count == mWorld.getPileSize( ) ) {
                  setVisible( true );
                  mWorld.getScreen( ).getStage( ).addActor( this );
                  toFront( );
                  action = Actions.sequence( mChangeOrigin, Actions.scaleTo( 0.01f, 1.0f, 0.2f ), mChangeToFrontTexture,
                        Actions.scaleTo( 1.0f, 1.0f, 0.2f ), Actions.delay( 0.2f ), mStartGame );
               }
               else
                  return;
            }
            else
               return;
            break;
         case REMAINING_DECK:
            // Recycling from the global discard pile: the card first moves a third of the screen
            // right and up while growing to 6/5. It then moves to the deck column at its original
            // height while shrinking to 5/6, and finally rejoins the deck. The deck column is the
            // screen width minus the card width minus a tenth of the screen width; a 1000-wide
            // screen and 100-wide card give x 800.
            if( oldState == PileLocation.GLOBAL_DISCARD ) {
               targetX = Gdx.graphics.getWidth( ) - getThis( ).getWidth( ) - Gdx.graphics.getWidth( ) / 10.0f;
               targetY = getY( );
               if( times ) {
                  movAction = Actions.moveTo( targetX, targetY, time );
                  scaleAction = Actions.scaleTo( 5.0f / 6.0f, 5.0f / 6.0f, time );
               } else {
                  movAction = Actions.moveTo( targetX, targetY, time );
                  scaleAction = Actions.scaleTo( 5.0f / 6.0f, 5.0f / 6.0f, time );
               }
               duration = time;
               targetX = getX( ) + Gdx.graphics.getWidth( ) / 3.0f;
               targetY = getY( ) + Gdx.graphics.getHeight( ) / 3.0f;
               // The last card also plays the done sound and uses mResetLast, which shuffles and
               // continues the game.
               if( times ) {
                  action = Actions.sequence( Actions.parallel( Actions.moveTo( targetX, targetY, duration ),
                              Actions.scaleTo( 6.0f / 5.0f, 6.0f / 5.0f, duration ), Actions.run( mPlayDoneSoundRunnable ) ),
                        Actions.parallel( movAction, scaleAction ), mResetLast );
               } else {
                  action = Actions.sequence( Actions.parallel( Actions.moveTo( targetX, targetY, duration ),
                              Actions.scaleTo( 6.0f / 5.0f, 6.0f / 5.0f, duration ) ),
                        Actions.parallel( movAction, scaleAction ), mReset );
               }
            } else
               return;
            break;
         default:
            return;
      }
      // Shared by the fall-through branches. Actions added here run in parallel with any actions
      // already attached to the card.
      addAction( action );
   }

   /**
    * Only mTexture is reloaded. The visible texture changes when a caller copies it, and mIsWild
    * is left unchanged.
    */
   public void setType( CardRank type ) {
      mType = type;
      mTexture = mWorld.getScreen( ).getCardTextures( ).getCard( mColor, mType );
   }

   /**
    * Stock dealing from the deck with no duration; the PLAYER_STOCK branch uses the owner set
    * here.
    */
   public void stockAddPlayer( PlayerActor playerActor ) {
      mPlayer = playerActor;
      setState( PileLocation.PLAYER_STOCK, false, 0.0f );
   }

   /**
    * Paints mCurrentTexture with the actor's origin, scale and rotation, so the move, scale and
    * flip actions are what make the animations visible.
    */
   @Override
   public void draw( Batch batch, float parentAlpha ) {
      super.draw( batch, parentAlpha );
      batch.draw( mCurrentTexture, getX( ), getY( ), getOriginX( ), getOriginY( ),
         getWidth( ), getHeight( ),
         getScaleX( ), getScaleY( ), getRotation( ) );
   }

   @Override
   public void toFront( ) {
      super.toFront( );
   }
}
