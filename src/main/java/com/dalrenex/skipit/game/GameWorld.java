/*
 * Runs one match. It builds the sky, deck, turn arrow, settings button, shared discard piles and
 * two to four seated players from SaveData, then deals each player's stock pile. Card drags arrive
 * through cardClicked, which routes by card location. A deferred Timer task then moves the card
 * onto a pile and, in online games, sends a "code~args" move. Remote moves come back through
 * setMatchMove and are replayed by takeActionOnline. That replay only happens while mState matches
 * the state set by waitForNextMove. The count and level fields in SaveData number the match and
 * the moves within it.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Random;

import app.game.player.CenterHudPanel;
import app.game.player.HumanPlayerActor;
import app.game.player.LeftHudPanel;
import app.game.player.PlayerActor;
import app.game.player.RightHudPanel;
import screens.ScreenContext;
import app.match.GameListener;
import app.match.GameScreen;
import app.match.GameState;
import app.match.PileLocation;
import app.match.SaveData;

public class GameWorld implements GameListener
{
  private final SkyBackground mBackground;
  private final HandOverView mWin;
  private final ScreenContext    mScreen;
  private final GameScreen  mCallback;
  private final DiscardPiles   mPiles;
  private final SaveData     mGameData;
  private final TurnArrow       mTurn;
  private final Deck    mRemainingDeck;
  private final SettingsButton mSetting;

  /**
   * Set by handleWinner or setWinner; handleGameOver reads this player's id.
   */
  private PlayerActor   mWinner;
  /**
   * The card being dropped, handed from a click handler to its deferred task along with the drop
   * point in mX and mY.
   */
  private Card      mPlayerCard;
  /**
   * Counts startGame calls so that the first hand is refilled only once every player has reported
   * in.
   */
  private int         mFlipCount;
  /**
   * The state an incoming online move must match before it is applied.
   */
  private GameState   mState;

  private final ArrayList<PlayerActor> mPlayers;

  private float mX;
  private float mY;

  /**
   * Null until start() picks the first player; getNextPlayer and isValidTouch need it set.
   */
  private PlayerActor mCurrentPlayer;

  public GameWorld( final ScreenContext context )
  {
    super();
    mFlipCount = 0;
    mState = GameState.GAME_START;
    mScreen = context;
    mGameData = mScreen.getSaveData();
    mCallback = mScreen.getGameScreen();

    mBackground = new SkyBackground( this );
    mRemainingDeck = new Deck( this );
    mTurn = new TurnArrow( this );
    mSetting = new SettingsButton( this );
    mPiles = new DiscardPiles( this );

    // creating players
    mPlayers = new ArrayList< PlayerActor >( mGameData.score );

    // Players get ids 1, 2, 3 in creation order, which is also their list order, so getNextPlayer
    // can use id - 1 as a list index.
    int idx = 1;

    PlayerActor player = new HumanPlayerActor( idx, this );
    // Only the first space-separated word of the saved name is shown.
    player.setName( mGameData.names.get( idx - 1 ).split( " " )[ 0 ] );
    player.setBackTexture( mCallback.getTexture( idx - 1 ) );
    if ( mGameData.ready )
    {
      player.setStatsName( mGameData.tags.get( idx - 1 ) );
      player.setInteractive( mGameData.flags.get( idx - 1 ) );
    }
    mPlayers.add( player );
    player.init( false );
    ++idx;

    // Seats by player count: 2 gives human and center; 3 gives human, left and right; 4 gives
    // human, left, center and right.
    if ( mGameData.score >= 3 )
    {
      player = new LeftHudPanel( idx, this );
      player.setName( mGameData.names.get( idx - 1 ).split( " " )[ 0 ] );
      player.setBackTexture( mCallback.getTexture( idx - 1 ) );
      if ( mGameData.ready )
      {
        player.setStatsName( mGameData.tags.get( idx - 1 ) );
        player.setInteractive( mGameData.flags.get( idx - 1 ) );
      }
      mPlayers.add( player );
      player.init( false );
      ++idx;
    }

    if ( mGameData.score != 3 )
    {
      player = new CenterHudPanel( idx, this );
      player.setName( mGameData.names.get( idx - 1 ).split( " " )[ 0 ] );
      player.setBackTexture( mCallback.getTexture( idx - 1 ) );
      if ( mGameData.ready )
      {
        player.setStatsName( mGameData.tags.get( idx - 1 ) );
        player.setInteractive( mGameData.flags.get( idx - 1 ) );
      }
      mPlayers.add( player );
      player.init( false );
      ++idx;
    }

    if ( mGameData.score >= 3 )
    {
      player = new RightHudPanel( idx, this );
      player.setName( mGameData.names.get( idx - 1 ).split( " " )[ 0 ] );
      player.setBackTexture( mCallback.getTexture( idx - 1 ) );
      if ( mGameData.ready )
      {
        player.setStatsName( mGameData.tags.get( idx - 1 ) );
        player.setInteractive( mGameData.flags.get( idx - 1 ) );
      }
      mPlayers.add( player );
      player.init( false );
    }

    // setting stockpiles
    if ( mGameData.ready )
    {
      // Online dealing looks players up by stats name p1 to pN, so cards go to players in role
      // order rather than seat order. Each player gets `lives` cards.
      for ( idx = 1; idx <= mGameData.score; ++idx )
      {
        player = getPlayer( "p" + idx );
        if ( player != null )
        {
          for ( int i = 0; i < mGameData.lives; ++i )
          {
            player.addCardToStockPile( mRemainingDeck.drawCard() );
          }
        }
      }
    }
    else
    {
      for ( idx = 0; idx < mGameData.score; ++idx )
      {
        player = mPlayers.get( idx );
        for ( int i = 0; i < mGameData.lives; ++i )
        {
          player.addCardToStockPile( mRemainingDeck.drawCard() );
        }
      }
    }

    mWin = new HandOverView( this );
    mCurrentPlayer = null;
    mWinner = null;
    mPlayerCard = null;
    mX = mY = 0.f;

    // The listener is registered only after every field is assigned.
    mCallback.setListener( this );
  };

  public void dispose()
  {
  }

  public void cardClicked( Card card, float dx, float dy )
  {
    // States other than the three player locations are ignored.
    switch ( card.getState() )
    {
    case PLAYER:
      playerCardClicked( card, dx, dy );
      break;

    case PLAYER_DISCARD:
      discardCardClicked( card, dx, dy );
      break;

    case PLAYER_STOCK:
      stockCardClicked( card, dx, dy );
      break;

    default:
      break;
    }
  }

  public SkyBackground getBackground()
  {
    return mBackground;
  }

  public CardPile getClosestPile( Card card )
  {
    return mPiles.getClosestPile( card );
  }

  /**
   * Scans list indices from playerId - 1 down to 0 and returns the first index whose player is not
   * interactive, or -1 if none is found. For example, playerId 3 checks indices 2, 1 and 0.
   */
  public int getHumanPlayerId( int playerId )
  {
    for ( int i = playerId - 1; i >= 0; --i )
    {
      if ( mPlayers.get( i ).isInteractive() == false )
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * The number of stock cards dealt to each player.
   */
  public int getPileSize()
  {
    return mGameData.lives;
  }

  public CardPile getDiscardPile( int which )
  {
    return mPiles.getDiscardPile( which );
  }

  public CardPile getDiscardPile( Card card )
  {
    return mPiles.getDiscardPile( card );
  }

  public PlayerActor getCurrentPlayer()
  {
    return mCurrentPlayer;
  }

  public Deck getRemainingDeck()
  {
    return mRemainingDeck;
  }

  public PlayerActor getNextPlayer()
  {
    int currentPlayerIndex = mCurrentPlayer.getId();
    // Wraps the last id back to 1: with 4 players, id 4 is followed by id 1, which is list index
    // 0.
    int index = ( currentPlayerIndex < mGameData.score ) ? currentPlayerIndex + 1 : 1;

    return mPlayers.get( index - 1 );
  }

  public ScreenContext getScreen()
  {
    return mScreen;
  }

  public SettingsButton getSetting()
  {
    return mSetting;
  }

  public PlayerActor getWinner()
  {
    return mWinner;
  }

  public void handleGameOver()
  {
    // Starts a new match number and resets the move level for it, then adds the win points to the
    // winner's saved total at index id - 1.
    mGameData.count += 1;
    mGameData.level = 0;

    mScreen.getSoundPlayer().stopBackground();

    mGameData.values.set( mWinner.getId() - 1, mGameData.values.get( mWinner.getId() - 1 ).intValue() + getWinPoints() );

    mCallback.onGameOver( getWinPoints(), mWinner.getId() );
  }

  public void handleTurn()
  {
    mCurrentPlayer.refillHand();
  }

  public void handleWinner()
  {
    // Showing the hand-over view is deferred to the Timer rather than done inside this call.
    mWinner = mCurrentPlayer;

    Timer.schedule( new Timer.Task()
    {
      @Override
      public void run()
      {
        mWin.show( mWinner );
      }
    }, 0 );
  }

  public void highlightForThrow( Card card, boolean isStockPileCard )
  {
    mPiles.maybeHighlightForThrow( card, isStockPileCard );
  }

  public boolean isOnline()
  {
    return mGameData.ready;
  }

  public boolean isValidTouch( Card card )
  {
    // A touch counts only when the current player is both hidden and locked and owns the card.
    // After that, a discard-pile or stock card must also be the top card of its pile.
    if ( ( mCurrentPlayer.isHidden() == false ) || ( mCurrentPlayer.isLocked() == false ) || ( card.getPlayer() != mCurrentPlayer ) )
    {
      return false;
    }

    switch ( card.getState() )
    {
    case PLAYER:
      return true;

    case PLAYER_DISCARD:
      return ( card.getPlayerDiscardPile().peekCard() == card ) ? true : false;

    case PLAYER_STOCK:
      return ( mCurrentPlayer.peekStockCard() == card ) ? true : false;
    }

    return false;
  }

  public void moveToNextPlayer()
  {
    // The outgoing player is unlocked and its stock is deactivated before the turn passes, then
    // the incoming player's stock is activated and the arrow is updated.
    mCurrentPlayer.setLocked( false );
    mCurrentPlayer.setStockActive( false );

    mCurrentPlayer = getNextPlayer();
    mCurrentPlayer.setStockActive( true );

    mTurn.update();
  }

  public void onResize()
  {
    if ( mRemainingDeck != null )
    {
      mRemainingDeck.onResize();
    }

    if ( mTurn != null )
    {
      mTurn.onResize();
    }

    if ( mWin != null )
    {
      mWin.onResize();
    }

    if ( mSetting != null )
    {
      mSetting.onResize();
    }

    if ( mPlayers != null )
    {
      for ( PlayerActor player : mPlayers )
      {
        if ( player != null )
        {
          player.onResize();
        }
      }
    }

    if ( mPiles != null )
    {
      mPiles.onResize();
    }
  }

  public Card peekCard( int which )
  {
    return mPiles.peekCard( which );
  }

  /**
   * Takes a 0-based list index, unlike the 1-based ids from getId; setWinner(0) picks the human
   * player.
   */
  public void setWinner( int id )
  {
    mWinner = mPlayers.get( id );
  }

  public int getPlayerCount()
  {
    return mGameData.score;
  }

  public long getSeed()
  {
    return mGameData.timestamp;
  }

  public void sendMoveMessage( String move, boolean registerLevel )
  {
    if ( registerLevel )
    {
      // The current level is sent and then incremented: with level 5, "5" is sent and 6 is stored.
      // When registerLevel is false, the level is sent unchanged.
      int level = mGameData.level++;

      mCallback.sendMove( move, Integer.toString( mGameData.count ), Integer.toString( level ) );
    }
    else
    {
      mCallback.sendMove( move, Integer.toString( mGameData.count ), Integer.toString( mGameData.level ) );
    }
  }

  @Override
  public void setMatchMove( String move )
  {
    // Advances the level before replaying, keeping the local level in step with the move just
    // received.
    ++mGameData.level;
    takeActionOnline( move );
  }

  public int speed()
  {
    return mGameData.index;
  }

  public void showPlayerStats( String statsName )
  {
    // Stats are shown only in online games.
    if ( isOnline() )
    {
      mCallback.showPlayerStats( statsName );
    }
  }

  public void start()
  {
    mScreen.getSoundPlayer().playBackground();

    if ( isOnline() == true )
    {
      // the shared seed makes every device pick the same starting player
      Random generator = new Random( getSeed() );
      do
      {
        // Repeats when the drawn role matches no local player's stats name.
        mCurrentPlayer = getPlayer( "p" + ( generator.nextInt( mGameData.score ) + 1 ) );
      }
      while ( mCurrentPlayer == null );
    }
    else
    {
      Random generator = new Random();
      mCurrentPlayer = mPlayers.get( generator.nextInt( mGameData.score ) );
    }

    mCurrentPlayer.setStockActive( true );
    mTurn.start();

    // The first list entry is the human player, whose hand is laid out and raised above other
    // actors.
    mPlayers.get( 0 ).layoutCards();
    mPlayers.get( 0 ).bringCardsToFront();
  }

  public void startGame()
  {
    ++mFlipCount;
    // Fires only on the exact call that equals the player count; with 4 players the fourth call
    // refills the current hand, and later calls do nothing.
    if ( mFlipCount == mGameData.score )
    {
      handleTurn();
    }
  }

  void showSettingsDialog()
  {
    mCallback.showSettings();
  }

  public int getWinPoints()
  {
    // Base of 500 plus every player's points; for example, players with 10, 0 and 25 points give
    // 535.
    int points = 500;

    for ( int i = 0; i < mGameData.score; ++i )
    {
      points += mPlayers.get( i ).getPoints();
    }

    return points;
  }

  public void takeActionOnline( String move )
  {
    // Codes match the click handlers: 1 is hand card to own discard pile, 2 is hand card to shared
    // pile, 3 is own discard to shared pile, 4 is stock to shared pile. Unknown codes are ignored,
    // and a non-numeric code throws NumberFormatException.
    String[] words = move.split( "~" );

    switch ( Integer.parseInt( words[ 0 ] ) )
    {
    case 1:
      throwToLocalDiscardOnline( move );
      break;

    case 2:
      drawFromPlayerOnline( move );
      break;

    case 3:
      drawFromLocalDiscardOnline( move );
      break;

    case 4:
      drawFromStockOnline( move );
      break;
    }
  }

  public void throwToLocalDiscardOnline( String move )
  {
    if ( mayBeExecuteCommand( GameState.WAITING_THROW_CARD ) == false )
    {
      return;
    }

    // Each replay runs only while waiting for a thrown card and then switches to WAITING_GENERAL,
    // so a repeat of the same message is rejected until waitForNextMove sets the state again.
    mState = GameState.WAITING_GENERAL;

    String[] words = move.split( "~" );

    Card card = mCurrentPlayer.findCardByString( words[ 1 ] );

    // Pile numbers in messages are 1-based, so one is subtracted to get the index.
    int which = Integer.parseInt( words[ 2 ] ) - 1;
    DiscardPile pile = mCurrentPlayer.getDiscardPile( which );

    mCurrentPlayer.removeCard( card );
    pile.addCard( card );
  }

  public void drawFromLocalDiscardOnline( String move )
  {
    if ( mayBeExecuteCommand( GameState.WAITING_THROW_CARD ) == false )
    {
      return;
    }

    mState = GameState.WAITING_GENERAL;

    String[] words = move.split( "~" );

    int which = Integer.parseInt( words[ 1 ] ) - 1;

    DiscardPile pile1 = mCurrentPlayer.getDiscardPile( which );
    CardPile pile2 = mPiles.getDiscardPile( Integer.parseInt( words[ 2 ] ) - 1 );
    // Word 1 is the player's own discard pile and word 2 is the shared pile; the top card moves
    // from the first to the second.
    pile2.addCard( pile1.drawCard() );
  }

  public void drawFromPlayerOnline( String move )
  {
    if ( mayBeExecuteCommand( GameState.WAITING_THROW_CARD ) == false )
    {
      return;
    }

    mState = GameState.WAITING_GENERAL;

    String[] words = move.split( "~" );

    Card card = mCurrentPlayer.findCardByString( words[ 1 ] );
    int which = Integer.parseInt( words[ 2 ] ) - 1;

    CardPile pile = mPiles.getDiscardPile( which );
    mCurrentPlayer.removeCard( card );
    pile.addCard( card );
  }

  public void drawFromStockOnline( String move )
  {
    if ( mayBeExecuteCommand( GameState.WAITING_THROW_CARD ) == false )
    {
      return;
    }

    mState = GameState.WAITING_GENERAL;

    String[] words = move.split( "~" );
    int which = Integer.parseInt( words[ 1 ] );
    which--;

    CardPile pile = mPiles.getDiscardPile( which );
    // Stock moves carry no card string; the current player's top stock card is the one that moves.
    Card card = mCurrentPlayer.drawStockCard();
    pile.addCard( card );
  }

  public void waitForNextMove( GameState state )
  {
    mState = state;
    // Asks for the move at the current match count and level.
    mCallback.watchMove( Integer.toString( mGameData.count ), Integer.toString( mGameData.level ) );
  }

  @Override
  public void updateSoundState()
  {
    getScreen().getSoundPlayer().setSoundEnabled( mGameData.enabled );
  }

  @Override
  public void updateMusicState()
  {
    // Music follows the visible flag, and the background track starts or stops to match it.
    getScreen().getSoundPlayer().setMusicEnabled( mGameData.visible );

    if ( mGameData.visible )
    {
      mScreen.getSoundPlayer().playBackground();
    }
    else
    {
      mScreen.getSoundPlayer().stopBackground();
    }
  }

  private boolean mayBeExecuteCommand( GameState expected )
  {
    if ( mState == expected )
    {
      return true;
    }

    return false;
  }

  public void discardCardClicked( Card card, float dx, float dy )
  {
    mPlayerCard = card;

    // The drop point is the card's position plus the touch offset, for example a card at (100, 50)
    // with offset (10, 20) gives (110, 70).
    mX = card.getX() + dx;
    mY = card.getY() + dy;

    Timer.schedule( new Timer.Task()
    {
      @Override
      public void run()
      {
        CardPile cardPile = null;

        cardPile = mPiles.checkBounds( mX, mY, mPlayerCard );
        if ( cardPile != null )
        {
          if ( true == GameWorld.this.isOnline() )
          {
            // Sends "3~ownPile~sharedPile" before applying the move locally.
            sendMoveMessage( "3~" + mPlayerCard.getPlayerDiscardPile().getId() + "~" + cardPile.getId(), true );
          }

          // The card is taken off the top of its own discard pile before it is added to the shared
          // pile.
          mPlayerCard.getPlayerDiscardPile().drawCard();
          cardPile.addCard( mPlayerCard );
        }
        else
        {
          // A miss returns the card to its discard-pile location.
          mPlayerCard.setState( PileLocation.PLAYER_DISCARD, false, 0.f );
        }

        mPlayerCard = null;
        mX = mY = 0.f;
      }
    }, 0 );
  }

  private PlayerActor getPlayer( String role )
  {
    // Linear search by stats name, returning null if none matches. It is called only on online
    // paths, where the constructor sets every stats name from the tags.
    for ( PlayerActor player : mPlayers )
    {
      if ( player.getStatsName().equals( role ) )
      {
        return player;
      }
    };

    return null;
  }

  public void playerCardClicked( Card card, float dx, float dy )
  {
    mPlayerCard = card;

    mX = card.getX() + dx;
    mY = card.getY() + dy;

    Timer.schedule( new Timer.Task()
    {
      @Override
      public void run()
      {
        DiscardPile pile = null;
        CardPile cardPile = null;

        // The player's own discard piles are tested first; the shared piles are tested only if
        // none of them is hit.
        pile = mCurrentPlayer.checkBounds( mX, mY );

        if ( pile != null )
        {
          if ( true == GameWorld.this.isOnline() )
          {
            // Code 1 carries the card string and the own discard pile id.
            sendMoveMessage( "1~" + mPlayerCard.getString() + "~" + pile.getId(), true );
          }

          mCurrentPlayer.removeCard( mPlayerCard );
          pile.addCard( mPlayerCard );
        }
        else
        {
          cardPile = mPiles.checkBounds( mX, mY, mPlayerCard );
          if ( cardPile != null )
          {
            if ( true == GameWorld.this.isOnline() )
            {
              sendMoveMessage( "2~" + mPlayerCard.getString() + "~" + cardPile.getId(), true );
            }

            mCurrentPlayer.removeCard( mPlayerCard );
            cardPile.addCard( mPlayerCard );
          }
          else
          {
            // A miss returns the card to the hand.
            mPlayerCard.setState( PileLocation.PLAYER, false, 0.f );
          }

          mPlayerCard = null;
          mX = mY = 0.f;
        }
      }
    }, 0 );
  }

  public void stockCardClicked( Card card, float dx, float dy )
  {
    mPlayerCard = card;

    mX = card.getX() + dx;
    mY = card.getY() + dy;

    Timer.schedule( new Timer.Task()
    {
      @Override
      public void run()
      {
        CardPile cardPile = null;

        cardPile = mPiles.checkBounds( mX, mY, mPlayerCard );
        if ( cardPile != null )
        {
          if ( true == GameWorld.this.isOnline() )
          {
            // Code 4 carries only the shared pile id.
            sendMoveMessage( "4~" + cardPile.getId(), true );
          }

          // Removes the card from the stock; the card object already held in mPlayerCard is the
          // one added to the pile.
          mCurrentPlayer.drawStockCard();
          cardPile.addCard( mPlayerCard );
        }
        else
        {
          mPlayerCard.setState( PileLocation.PLAYER_STOCK, true, 0.f );
        }

        mPlayerCard = null;
        mX = mY = 0.f;
      }
    }, 0 );
  }
}
