/*
 * Runs a snake game on a full-screen MIDP Canvas: each snake moves continuously along a heading in
 * degrees, is steered by turn keys or by touch, grows by eating food, and ends a round when a head
 * touches a body. startGame sizes everything from the screen diagonal and starts a thread. That
 * thread's run loop requests a repaint, waits for paint to clear framePending, then advances
 * headings, bodies, food, wrapping and collisions about every 40 ms. paint draws a perspective
 * grid tinted by the last food colour, a sparkle that previews the next food, the snakes in one of
 * three styles, the food, the scores and the round result. The input callbacks only set held-key
 * flags, a touch target, pause or exit; the static gameState and status strings carry a round's
 * outcome from the loop to paint and to those callbacks.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so startGame can run the frame loop on its own thread, while paint and the
 * key and pointer callbacks are invoked by the platform and share the fields below with that loop.
 */
public final class SnakeCanvas extends Canvas implements Runnable {
    /**
     * Set in startGame and set to null when the player leaves for the menu; the loop itself stops
     * on running, not on this reference.
     */
    private Thread gameThread = null;
    /**
     * Read by the run loop and by its 1 ms wait, and cleared from an input handler; clearing it
     * ends the loop after the current frame.
     */
    private volatile boolean running = false;
    /**
     * Handshake with paint: run sets it before repaint and spins while it stays true, and paint
     * clears it as its last step, so the game logic never runs more than one frame ahead of the
     * drawing.
     */
    private volatile boolean framePending = true;
    
    /** Game state: 0=playing, 1=paused, 2=p1 won (p2 died), 3=p2 won (p1 died),
     *  4=p1 self-crash, 5=p2 self-crash, 6=mutual, 7=double self-crash, 8=game over in modes 1 and 2 */
    static int gameState = 0;
    /**
     * First status line, drawn centred just above the middle of the screen whenever gameState is
     * not 0; written by the collision code, pause and togglePause.
     */
    static String statusText = "";
    /**
     * Second status line, drawn just below the centre in the small bold font for a points change
     * or a new-record notice; empty when there is nothing to add.
     */
    static String statusDetail = "";
    
    /**
     * True while a touch target steers a snake; set by pointer press or drag during play, and
     * cleared when a turn key is used or the steered head comes within outerSize of the target.
     */
    private boolean pointerHeld = false;
    /**
     * Last touch position in screen pixels; it is the target for steering and the place where
     * paint draws the cross mark.
     */
    private int pointerX = 0;
    private int pointerY = 0;

    /**
     * Copied from getWidth and getHeight in startGame and again at every paint, so food placement
     * and wrapping use the size paint last saw.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixels per half step; the head advances twice this each frame. This value and the ones below
     * are defaults that startGame replaces with values scaled to the screen.
     */
    private float speed = 3.0F;
    /**
     * Degrees added to or taken from a heading per frame while a turn key is held, and also the
     * largest step that touch steering takes.
     */
    private float turnRate = 7.0F;
    /**
     * Half-width of the square hit box: two points collide when their x and their y each differ by
     * at most this.
     */
    private float collisionDistance = 6.0F;
    /**
     * The same box test, applied against the food centre; it is wider than the collision box, so
     * the head need not pass through the food's exact centre.
     */
    private float foodRadius = 8.0F;
    /**
     * Three nested sizes used to draw every body point and the food; startGame keeps them odd and
     * two apart, so all layers share one centre pixel.
     */
    private int outerSize = 7;
    private int middleSize = 5;
    private int innerSize = 3;
    /**
     * Offsets from a point to the top-left corner of its shape; for an odd size the shift gives
     * (size - 1) / 2, so a 9-pixel shape at x spans x - 4 to x + 4.
     */
    private int outerHalf = outerSize >> 1;
    private int middleHalf = middleSize >> 1;
    private int innerHalf = innerSize >> 1;
    /**
     * Held-key flags: keyPressed sets them, keyReleased clears them, and the loop turns by
     * turnRate on every frame that one stays set.
     */
    private boolean turnLeftHeld = false;
    private boolean turnRightHeld = false;
    /**
     * Direction of the first snake in whole degrees. Movement adds sin to x and cos to y, so 0
     * moves down the screen, 90 right, 180 up and 270 left; 45 sends the snake diagonally toward
     * the lower right from its start near the top-left corner.
     */
    private int heading = 45;
    /**
     * Point positions from the head at index 0 to the tail. The head starts at (1,1), and the
     * other 14 points wait off screen at -5 until the trail shift moves real positions into them.
     */
    private float[] bodyX = {1.0F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F};
    private float[] bodyY = {1.0F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F,-5F};
    /**
     * Brightness drop per index in the glow style: 200 divided by the point count, so the fade
     * always spans the whole body. With 15 points the step is about 13.3, and the tail draws at
     * 255 - 186 = 69.
     */
    private float glowStep = 200.0F / bodyX.length;
    /**
     * The green snake's score in mode 3, and the only score in modes 1 and 2; in mode 2 it also
     * counts food eaten by the mirrored red snake.
     */
    private int score = 0;

    // Second snake (red)
    private boolean redTurnLeftHeld = false;
    private boolean redTurnRightHeld = false;
    /**
     * The red snake's own heading, used only in mode 3; 225 points it up and to the left, away
     * from its start near the bottom-right corner.
     */
    private int heading2 = 225;
    /**
     * Sized like the green arrays but filled with zeros; startGame moves the points to the
     * bottom-right edge whenever a second snake is in play.
     */
    private float[] bodyX2 = new float[bodyX.length];
    private float[] bodyY2 = new float[bodyX.length];
    private float glowStep2 = 200.0F / bodyX2.length;
    /**
     * The red snake's score, changed only in mode 3.
     */
    private int score2 = 0;
    // Food
    private int foodX, foodY;
    /**
     * Position of the sparkle that previews the next food; paint draws it in the next food's
     * colour.
     */
    private int sparkX, sparkY;
    /**
     * Diameter of the sparkle ring. Each paint steps it 0, 2, ... 30 and then back to 0, a cycle
     * of 16 paints.
     */
    private int sparkPhase = 0;
    /**
     * Tail copies that extendBody appends per food eaten. Points sit speed apart and the head
     * moves 2 * speed per frame, so 10 extra points add about five frames of travel to the length.
     */
    private int growth = 10; //number of segments added each time

    /**
     * Colour of the food before the current one, which is the food just eaten. The grid tint moves
     * toward it, and pickNextColor will not repeat it.
     */
    private int prevColorR = 255, prevColorG = 255, prevColorB = 255;
    /**
     * Current grid tint, eased each frame toward prevColor; it starts black, so the grid fades in
     * after the first placeFood.
     */
    private int fadeR = 0;
    private int fadeG = 0;
    private int fadeB = 0;
    /**
     * Colour of the food now on screen; after the first placeFood each channel is 0 or 255, and
     * the food drawing in paint relies on that.
     */
    private int colorR = 255, colorG = 255, colorB = 255;
    /**
     * Colour the next food will have, shown early by the sparkle.
     */
    private int nextColorR = 255, nextColorG = 255, nextColorB = 255;

    /**
     * Vanishing point of the perspective grid; paint moves it an eighth of the way toward the view
     * target on each paint.
     */
    private float viewX;
    private float viewY;
    /**
     * Point the grid drifts toward: the green head in mode 1, otherwise the head of the snake that
     * ate last. In a two-snake mode it stays at the screen centre until someone eats.
     */
    private float viewTargetX;
    private float viewTargetY;
    
    /** Last snake that hit food: 1=green, 2=red */
    private int lastHitSnake = 0;
    private Random random = new Random();

    /** Key codes */
    int leftKeyCode = KEY_STAR;
    /**
     * Each key event is compared against every one of these fields, and each match runs its
     * action. With these defaults the # key turns the green snake right during play and, in every
     * other state, also leaves for the menu.
     */
    int rightKeyCode = KEY_POUND;
    /**
     * The device's key code for the LEFT game action, looked up once when the canvas is built.
     */
    int redLeftKeyCode = getKeyCode(Canvas.LEFT);
    int redRightKeyCode = -6;
    /**
     * Key 5 toggles pause; the score dialog branch of keyPressed also uses 5 to confirm, and that
     * branch is checked first.
     */
    int pauseKeyCode = KEY_NUM5;
    
    /** Render style: 1=flat, 2=gradient, 3=full glow */
    short renderStyle = 3;
    
    /** Play mode: 1=single player, 2=two mirrored snakes, 3=two players */
    short playMode = 3;
    
    /** In modes 1 and 2: true if the snake is green (steered by the turn keys), false if red */
    boolean greenSide = true;
    
    //bold font for status text
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Used for the status detail line and to size the touch exit box; pointerPressed uses the same
     * font height for its matching hit area.
     */
    private Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Plain small font for the quit hint shown on devices without touch.
     */
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    //true if device has pointer/touch support
    private boolean hasPointer = hasPointerEvents();

    
    /**
     * Only switches to full-screen mode. paint can run before startGame, but nothing moves until
     * startGame starts the thread.
     */
    public SnakeCanvas() {
        setFullScreenMode(true);
    }

    /** Initialize the game and start the game loop. */
    public final void startGame() {
        // Read first because every size, the food spot and the view point below depend on these.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Scale speed, turn rate, body size to screen diagonal
        float diagonal = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
        // 400 / 133 * 0.75 gives about 2.26 pixels per half step, so the head moves about 4.5
        // pixels a frame.
        speed = diagonal / 133.0F * 0.75F;
        // frames needed to travel half a circle of radius diagonal / 16
        double framesPerHalfCircle = Math.PI * (diagonal / 16.0F) / speed;
        // The doubling matches the head's real advance of 2 * speed per frame, so a held key
        // traces a circle of radius diagonal / 16. With diagonal 400: pi * 25 / 2.26 is about
        // 34.8, so turnRate is about 180 / 34.8 * 2 = 10.3 degrees. Turning 180 degrees then takes
        // about 17.4 frames covering 78.5 pixels, half a 25-pixel circle.
        turnRate = (float) (180.0 / framesPerHalfCircle * 2.0);
        growth = 10;
        // Truncated, so 400 / 80 gives 5. An even result is bumped to odd so that inner, middle
        // and outer (5, 7, 9 here) share a centre; a diagonal under 80 yields 0, which becomes 1.
        innerSize = (int) (diagonal / 80.0F);
        if (innerSize % 2 == 0) innerSize++;
        middleSize = innerSize + 2;
        outerSize = middleSize + 2;

        // The hit box half-width equals the inner drawn size, 5 in the example.
        collisionDistance = innerSize;
        // The shift binds after both additions, so this is (2 * outerSize + 4) >> 1 = outerSize +
        // 2; for outerSize 9 the food box is 11.
        foodRadius = outerSize + 4 + outerSize >> 1;
        outerHalf = outerSize >> 1;
        middleHalf = middleSize >> 1;
        innerHalf = innerSize >> 1;

        // The sparkle must exist before placeFood, which moves the food onto it and then picks a
        // fresh sparkle; after both calls the food and the next preview are each set.
        pickSparklePosition();
        placeFood();
        viewX = viewTargetX = screenWidth >> 1;
        viewY = viewTargetY = screenHeight >> 1;
        
        // Initialize red snake start position (P2) for 2P modes
        if (playMode != 1) {
            // The red head starts 2 pixels in from the bottom-right corner, and its other points
            // wait just beyond that corner, off screen. In mode 2, indices 0 and 1 are replaced by
            // the mirror image on the first frame.
            bodyX2[0] = screenWidth - 2;
            bodyY2[0] = screenHeight - 2;
            for (int i = 1; i < bodyX2.length; i++) {
                bodyX2[i] = screenWidth + 5;
                bodyY2[i] = screenHeight + 5;
            }
        }
        
        // running is set before start, so the new thread's first check of the loop condition sees
        // true.
        gameThread = new Thread(this);
        running = true;
        gameThread.start();
    }

    /**
     * One iteration per frame: request a paint, wait for it, ease the grid tint, then, only while
     * gameState is 0, steer, move, eat, wrap and test collisions, and finally sleep out the rest
     * of a 40 ms frame. The tint easing and the timing also run while paused or after a round
     * ends, so the grid keeps fading and paints keep their pace.
     */
    public final void run() {
        while (running) {
            // Taken before the paint wait, so drawing time counts toward the 40 ms budget.
            long frameStart = System.currentTimeMillis();
            
            framePending = true;
            repaint();
            // Busy-waits in 1 ms steps until paint() has drawn the frame or the game is left.
            while (framePending && running) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {}
            }
            
            // Game logic when playing
            SnakeCanvas game = this;

            // The shift binds after the subtraction, so the tint moves an eighth of its gap toward
            // prevColor, rounding down. From 0 toward 255: 0 - (-255 >> 3) = 32, then 32 - (-223
            // >> 3) = 60, and so on. Rising, it reaches the target exactly, since a small negative
            // gap shifts to -1; falling, it stops up to 7 above, since a positive gap under 8
            // shifts to 0.
            fadeR -= game.fadeR - game.prevColorR >> 3;
            fadeG -= game.fadeG - game.prevColorG >> 3;
            fadeB -= game.fadeB - game.prevColorB >> 3;


            // All steering, movement and collision code is skipped unless playing, so a pause or a
            // finished round freezes the snakes while paint goes on drawing them.
            if (gameState == 0) {
                // Normalize both snakes' headings to 0-359
                while (game.heading < 0) game.heading += 360;
                while (game.heading >= 360) game.heading -= 360;
                while (game.heading2 < 0) game.heading2 += 360;
                while (game.heading2 >= 360) game.heading2 -= 360;
                
                // Turn keys steer the first snake in mode 3, or in modes 1 and 2 when it is green
                if (game.playMode == 3 || (game.greenSide && (game.playMode == 1 || game.playMode == 2))) {
                    // Holding a turn key cancels touch steering. The int cast truncates the
                    // fractional rate, so 45 + 10.34 becomes 55. The result may leave 0 to 359
                    // until the next frame's normalisation, which sin and cos do not need.
                    if (game.turnLeftHeld) {
                        game.heading = (int) (game.heading + game.turnRate);
                        game.pointerHeld = false;
                    }
                    if (game.turnRightHeld) {
                        game.heading = (int) (game.heading - game.turnRate);
                        game.pointerHeld = false;
                    }
                }
                
                // Mode 3: the second pair of keys steers the red snake
                if (game.playMode == 3) {
                    // Red turns by the same turnRate as green.
                    if (game.redTurnLeftHeld) {
                        game.heading2 = (int) (game.heading2 + game.turnRate);
                        game.pointerHeld = false;
                    }
                    if (game.redTurnRightHeld) {
                        game.heading2 = (int) (game.heading2 - game.turnRate);
                        game.pointerHeld = false;
                    }
                }
                
                // Modes 1 and 2 with a red snake: the second pair of keys steers it
                if (!game.greenSide && (game.playMode == 1 || game.playMode == 2)) {
                    // In this case the red keys change heading, not heading2, because modes 1 and
                    // 2 only move the first snake by a heading of its own.
                    if (game.redTurnLeftHeld) {
                        game.heading = (int) (game.heading + game.turnRate);
                        game.pointerHeld = false;
                    }
                    if (game.redTurnRightHeld) {
                        game.heading = (int) (game.heading - game.turnRate);
                        game.pointerHeld = false;
                    }
                }

                // Touch steering runs after the keys. On a frame when a key was held, pointerHeld
                // is already false, so the touch target is ignored.
                if (game.pointerHeld) {
                    if (game.playMode == 1 || game.playMode == 3) {
                        // 1P: only P1; mode 3: P1 only
                        game.steerToward();
                    } else {
                        // In mode 2 the touch steers whichever head is nearer the finger,
                        // comparing the values ResourceImage.hypot returns for the two offsets; a
                        // tie goes to green.
                        float distToP1 = ResourceImage.hypot(game.bodyX[0] - game.pointerX, game.bodyY[0] - game.pointerY);
                        float distToP2 = ResourceImage.hypot(game.bodyX2[0] - game.pointerX, game.bodyY2[0] - game.pointerY);
                        if (distToP1 <= distToP2) {
                            game.steerToward();
                        } else {
                            // In mode 2 red's points are green's reflected through the centre, so
                            // red travels along green's heading turned 180 degrees. This block
                            // flips the heading, turns it toward the target as steerToward does,
                            // and flips it back: 45 becomes 225 for the turn and maps back to 45
                            // afterwards.
                            float targetAngle = (float) Math.toDegrees(MathUtil.atan2(game.pointerX - game.bodyX2[0], game.pointerY - game.bodyY2[0]));
                            int heading = game.heading > 180 ? game.heading - 180 : game.heading + 180;
                            // If the gap is over 180 degrees, the heading is moved by 360 so that
                            // the turn takes the short way round.
                            if (heading - targetAngle > 180.0F) {
                                heading -= 360;
                            } else if (targetAngle - heading > 180.0F) {
                                heading += 360;
                            }
                            if (heading < targetAngle) {
                                if (targetAngle - heading >= game.turnRate) {
                                    heading = (int) (heading + game.turnRate);
                                } else {
                                    // Within one turnRate of the target the step is a third of the
                                    // remaining gap, truncated, so the heading settles without
                                    // overshooting.
                                    heading = (int) (heading + (targetAngle - heading) / 3.0F);
                                }
                            } else if (heading > targetAngle) {
                                if (heading - targetAngle >= game.turnRate) {
                                    heading = (int) (heading - game.turnRate);
                                } else {
                                    heading = (int) (heading - (heading - targetAngle) / 3.0F);
                                }
                            }
                            game.heading = heading > 180 ? heading - 180 : heading + 180;
                            // Touch steering stops once red's head is within outerSize of the
                            // finger in both axes.
                            if (Math.abs(game.bodyX2[0] - game.pointerX) <= game.outerSize && Math.abs(game.bodyY2[0] - game.pointerY) <= game.outerSize) {
                                game.pointerHeld = false;
                            }
                        }
                    }
                }
                
                // Move P1 body
                for (int i = game.bodyX.length - 1; i > 1; i--) {
                    // Every point from index 2 on takes the value two places nearer the head, and
                    // the last two old positions drop off. Indices 0 and 1 are refilled below with
                    // this frame's two new positions, so the trail keeps one point per speed
                    // pixels travelled.
                    game.bodyX[i] = game.bodyX[i - 2];
                    game.bodyY[i] = game.bodyY[i - 2];
                }
                // Move P2 body
                if (game.playMode != 1) {
                    // Skipped in mode 1, where the red arrays are neither drawn nor tested.
                    for (int i = game.bodyX2.length - 1; i > 1; i--) {
                        game.bodyX2[i] = game.bodyX2[i - 2];
                        game.bodyY2[i] = game.bodyY2[i - 2];
                    }
                }
                
                // P1 movement (heading-based)
                double rad = Math.toRadians(game.heading);
                // Index 1 is the midpoint of this frame's step, and index 0 the new head, two half
                // steps from the old head, which the shift left at index 2. In the example, points
                // end up about 2.26 pixels apart.
                game.bodyX[1] = game.bodyX[0] + (float)(Math.sin(rad) * game.speed);
                game.bodyY[1] = game.bodyY[0] + (float)(Math.cos(rad) * game.speed);
                game.bodyX[0] = (float)(game.bodyX[0] + Math.sin(rad) * (game.speed * 2.0F));
                game.bodyY[0] = (float)(game.bodyY[0] + Math.cos(rad) * (game.speed * 2.0F));
                
                // P2 movement (own heading in mode 3, mirrored in mode 2)
                if (game.playMode == 3) {
                    // Red in mode 3 moves exactly like green, but by its own heading2.
                    double rad2 = Math.toRadians(game.heading2);
                    game.bodyX2[1] = game.bodyX2[0] + (float)(Math.sin(rad2) * game.speed);
                    game.bodyY2[1] = game.bodyY2[0] + (float)(Math.cos(rad2) * game.speed);
                    game.bodyX2[0] = (float)(game.bodyX2[0] + Math.sin(rad2) * (game.speed * 2.0F));
                    game.bodyY2[0] = (float)(game.bodyY2[0] + Math.cos(rad2) * (game.speed * 2.0F));
                } else if (game.playMode == 2) {
                    // Mode 2: mirrored through the screen centre
                    game.bodyX2[1] = game.screenWidth - game.bodyX[1];
                    // Mirroring happens before green wraps, so on the frame green leaves the
                    // screen, red's head is just as far beyond the opposite edge; on the next
                    // frame it follows green's wrapped position.
                    game.bodyY2[1] = game.screenHeight - game.bodyY[1];
                    game.bodyX2[0] = game.screenWidth - game.bodyX[0];
                    game.bodyY2[0] = game.screenHeight - game.bodyY[0];
                }
                
                // P1 food collision
                if (Math.abs(game.bodyX[0] - game.foodX) <= game.foodRadius && Math.abs(game.bodyY[0] - game.foodY) <= game.foodRadius) {
                    game.score += 10;
                    // The food moves before the body grows, and it moves onto the old sparkle, so
                    // red's food test below is against the new position.
                    game.placeFood();
                    game.lastHitSnake = 1;
                    // Both coordinate arrays must grow together, and glowStep follows the
                    // new length.
                    game.bodyX = game.extendBody(game.bodyX);
                    game.bodyY = game.extendBody(game.bodyY);
                    game.glowStep = 200.0F / game.bodyX.length;
                }
                
                // P2 food collision
                if (game.playMode != 1 && Math.abs(game.bodyX2[0] - game.foodX) <= game.foodRadius && Math.abs(game.bodyY2[0] - game.foodY) <= game.foodRadius) {
                    // In mode 2 both snakes feed the shared score.
                    if (game.playMode == 2) {
                        game.score += 10;
                    } else if (game.playMode == 3) {
                        game.score2 += 10;
                    }
                    game.placeFood();
                    game.lastHitSnake = 2;
                    // Red grows the same way as green and keeps its own glow step in step with its
                    // new length.
                    game.bodyX2 = game.extendBody(game.bodyX2);
                    game.bodyY2 = game.extendBody(game.bodyY2);
                    game.glowStep2 = 200.0F / game.bodyX2.length;
                }
                
                // P1 wall wrapping
                if (game.bodyX[0] < 0.0F) {
                    game.bodyX[0] = game.screenWidth;
                    // Mode 1 also nudges the heading by 5 degrees on every crossing; the sign is
                    // chosen from the heading's value, compared differently for each edge.
                    if (game.playMode == 1) {
                        if (game.heading < 270) {
                            game.heading += 5;
                        } else {
                            game.heading -= 5;
                        }
                    }
                } else if (game.bodyX[0] > game.screenWidth) {
                    game.bodyX[0] = 0.0F;
                    if (game.playMode == 1) {
                        if (game.heading < 90) {
                            game.heading += 5;
                        } else {
                            game.heading -= 5;
                        }
                    }
                } else if (game.bodyY[0] < 0.0F) {
                    game.bodyY[0] = game.screenHeight;
                    if (game.playMode == 1) {
                        if (game.heading < 180) {
                            game.heading += 5;
                        } else {
                            game.heading -= 5;
                        }
                    }
                } else if (game.bodyY[0] > game.screenHeight) {
                    game.bodyY[0] = 0.0F;
                    if (game.playMode == 1) {
                        if (game.heading > 270) {
                            game.heading += 5;
                        } else {
                            game.heading -= 5;
                        }
                    }
                }
                
                // P2 wall wrapping (mode 3 only)
                if (game.playMode == 3) {
                    // Red in mode 3 wraps the same way as green, without the heading nudge.
                    if (game.bodyX2[0] < 0.0F) {
                        game.bodyX2[0] = game.screenWidth;
                    } else if (game.bodyX2[0] > game.screenWidth) {
                        game.bodyX2[0] = 0.0F;
                    } else if (game.bodyY2[0] < 0.0F) {
                        game.bodyY2[0] = game.screenHeight;
                    } else if (game.bodyY2[0] > game.screenHeight) {
                        game.bodyY2[0] = 0.0F;
                    }
                }
                
                // Self-collision / death detection
                for (int j = 0; j < game.bodyX.length; j++) {
                    // P1 self-collision (skip first 5 segments)
                    if (j >= 5 && Math.abs(game.bodyX[0] - game.bodyX[j]) <= game.collisionDistance && Math.abs(game.bodyY[0] - game.bodyY[j]) <= game.collisionDistance && gameState == 0) {
                        // Why 5 points are skipped, worked for speed 2.26: index 3 lies 6.77
                        // pixels behind a straight-moving head, which at heading 45 is 4.79 in
                        // each axis, inside the 5-pixel box. Index 5 lies 11.3 behind, 8.0 per
                        // axis, and is clear. Both checks in this loop also require gameState 0,
                        // so the first death found in a frame decides the result.
                        switch (game.playMode) {
                            case 1: // Single player: game over
                                // Modes 1 and 2 end the game with state 8. A new record is saved
                                // through RecordStorage and read back before ScoreDialog.setup is
                                // called. The boolean argument is false in mode 1 and true in mode
                                // 2, matching the score1 and score2 comparisons.
                                statusText = "Vaše skóre: " + game.score;
                                if (game.score > RecordStorage.score1) {
                                    RecordStorage.saveScore(game.score, false);
                                    RecordStorage.loadScore(false);
                                    statusDetail = "Nový rekord!";
                                    ScoreDialog.setup(game.screenWidth, game.screenHeight, 1);
                                } else {
                                    statusDetail = "";
                                }
                                gameState = 8;
                                break;
                            case 2: // Mode 2: game over
                                statusText = "Vaše skóre: " + game.score;
                                if (game.score > RecordStorage.score2) {
                                    RecordStorage.saveScore(game.score, true);
                                    RecordStorage.loadScore(true);
                                    statusDetail = "Nový rekord!";
                                    ScoreDialog.setup(game.screenWidth, game.screenHeight, 1);
                                } else {
                                    statusDetail = "";
                                }
                                gameState = 8;
                                break;
                            case 3: // Mode 3: P1 self-crash = penalty -50
                                statusText = "Zelený se zabil";
                                statusDetail = "(-50 bodů)";
                                // Clamped so the score never drops below 0: 30 becomes 0 and 80
                                // becomes 30.
                                game.score = game.score >= 50 ? game.score - 50 : 0;
                                gameState = 4;
                                break;
                        }
                    }
                    // P2 head hits P1 body
                    if (game.playMode != 1 && Math.abs(game.bodyX2[0] - game.bodyX[j]) <= game.collisionDistance && Math.abs(game.bodyY2[0] - game.bodyY[j]) <= game.collisionDistance && gameState == 0) {
                        // Red's head is tested against every green point, including the head. In
                        // mode 3, j of 0 means the heads met; any other index means red ran into
                        // green's body, which counts as green's win with a 50-point bonus.
                        switch (game.playMode) {
                            case 2: // game over
                                statusText = "Vaše skóre: " + game.score;
                                if (game.score > RecordStorage.score2) {
                                    RecordStorage.saveScore(game.score, true);
                                    RecordStorage.loadScore(true);
                                    statusDetail = "Nový rekord!";
                                    ScoreDialog.setup(game.screenWidth, game.screenHeight, 1);
                                } else {
                                    statusDetail = "";
                                }
                                gameState = 8;
                                break;
                            case 3:
                                if (j == 0) {
                                    statusText = "Vzájemné zabití";
                                    statusDetail = "";
                                    gameState = 6;
                                } else {
                                    statusText = "Zelený zabil červeného";
                                    statusDetail = "(+50 bodů)";
                                    game.score += 50;
                                    gameState = 2;
                                }
                                break;
                        }
                    }
                }
                
                // P2 collision checks (2P modes only)
                if (game.playMode != 1) {
                    // Second pass, over red's points. Here the gameState tests sit inside each
                    // case rather than in the condition, so mode 3 can combine a result already
                    // set this frame with a new one.
                    for (int j = 0; j < game.bodyX2.length; j++) {
                        // P1 head hits P2 body
                        if (Math.abs(game.bodyX[0] - game.bodyX2[j]) <= game.collisionDistance && Math.abs(game.bodyY[0] - game.bodyY2[j]) <= game.collisionDistance) {
                            switch (game.playMode) {
                                case 2: // game over
                                    if (gameState == 0) {
                                        statusText = "Vaše skóre: " + game.score;
                                        if (game.score > RecordStorage.score2) {
                                            RecordStorage.saveScore(game.score, true);
                                            RecordStorage.loadScore(true);
                                            statusDetail = "Nový rekord!";
                                            ScoreDialog.setup(game.screenWidth, game.screenHeight, 1);
                                        } else {
                                            statusDetail = "";
                                        }
                                        gameState = 8;
                                    }
                                    break;
                                case 3:
                                    if (j == 0) {
                                        // Heads met: mutual death unless already decided
                                        if (gameState == 0) {
                                            statusText = "Vzájemné zabití";
                                            statusDetail = "";
                                            gameState = 6;
                                        }
                                    } else {
                                        // Both heads hit the other's body in the same frame:
                                        // green's +50 from the first pass is taken back, and the
                                        // round becomes a mutual kill.
                                        if (gameState == 2) {
                                            // Already won, now dying - double death
                                            statusText = "Vzájemné zabití";
                                            statusDetail = "";
                                            game.score -= 50;
                                            gameState = 6;
                                        } else if (gameState == 0) {
                                            // Red killed green
                                            statusText = "Červený zabil zeleného";
                                            statusDetail = "(+50 bodů)";
                                            game.score2 += 50;
                                            gameState = 3;
                                        }
                                    }
                                    break;
                            }
                        }
                        
                        // P2 self-collision (skip first 5 segments)
                        if (j >= 5 && Math.abs(game.bodyX2[0] - game.bodyX2[j]) <= game.collisionDistance && Math.abs(game.bodyY2[0] - game.bodyY2[j]) <= game.collisionDistance) {
                            switch (game.playMode) {
                                case 2: // P2 self-collision = game over
                                    if (gameState == 0) {
                                        statusText = "Vaše skóre: " + game.score;
                                        if (game.score > RecordStorage.score2) {
                                            RecordStorage.saveScore(game.score, true);
                                            RecordStorage.loadScore(true);
                                            statusDetail = "Nový rekord!";
                                            ScoreDialog.setup(game.screenWidth, game.screenHeight, 1);
                                        } else {
                                            statusDetail = "";
                                        }
                                        gameState = 8;
                                    }
                                    break;
                                case 3:
                                    // If green already crashed into itself this frame and red now
                                    // does too, both lose 50 (green's loss was applied in the
                                    // first pass) and the state becomes 7. Red's penalty is
                                    // clamped at 0, like green's.
                                    if (gameState == 4) {
                                        // P1 died first, now P2 dies too
                                        statusText = "Dvojitá sebevražda";
                                        statusDetail = "(oba -50 bodů)";
                                        game.score2 = game.score2 >= 50 ? game.score2 - 50 : 0;
                                        gameState = 7;
                                    } else if (gameState == 0) {
                                        statusText = "Červený se zabil";
                                        statusDetail = "(-50 bodů)";
                                        game.score2 = game.score2 >= 50 ? game.score2 - 50 : 0;
                                        gameState = 5;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            
            // Frame timing: aim for ~25fps (40ms)
            long elapsed = System.currentTimeMillis() - frameStart;
            // A frame slower than 40 ms is followed at once by the next, with no sleep; the paint
            // wait counts toward the elapsed time.
            if (elapsed < 40L) {
                try { Thread.sleep(40L - elapsed); } catch (Exception e) {}
            }
        }
    }

    /**
     * Draws one frame from the current state and, as its last step, clears framePending, which
     * releases the waiting run loop. Layers go background, grid, touch mark, sparkle, snakes,
     * food, scores and status, each drawn over the ones before. paint also advances two animations
     * itself, the grid's view point and the sparkle ring, so they move at the paint rate.
     */
    protected final void paint(Graphics g) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        g.setFont(boldFont);

        // clear background
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // vector perspective
        if (this.renderStyle >= 2) {
            // Each ring of lines uses the tint dimmed by a fixed amount and clamped at 0. The
            // cross through the view point loses 160, the 4/5 ring 120, the 3/5 ring 80, the 2/5
            // ring 40 and the 1/5 ring nothing; with a tint of 255 that gives 95, 135, 175, 215
            // and 255.
            int fr = fadeR < 160 ? 0 : fadeR - 160;
            int fg = fadeG < 160 ? 0 : fadeG - 160;
            int fb = fadeB < 160 ? 0 : fadeB - 160;
            
            // lines from each edge straight to the view point
            drawGradientLine(g, 0, viewY, viewX, viewY, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, viewY, viewX, viewY, fr, fg, fb, 5);
            drawGradientLine(g, viewX, 0, viewX, viewY, fr, fg, fb, 5);
            drawGradientLine(g, viewX, screenHeight, viewX, viewY, fr, fg, fb, 5);
            
            // grid lines at 4/5 of the way from the edges to the view point
            fr = fadeR < 120 ? 0 : fadeR - 120;
            fg = fadeG < 120 ? 0 : fadeG - 120;
            fb = fadeB < 120 ? 0 : fadeB - 120;
            // topY4 lies 4/5 of viewY down from the top, and bottomY4 the same fraction of the gap
            // below. With viewY 160 on a 320-pixel screen, topY4 is 128 and bottomY4 is 320 - 160
            // / 5 * 4 = 192.
            float topY4 = viewY / 5 * 4;
            drawGradientLine(g, 0, topY4, viewX, topY4, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, topY4, viewX, topY4, fr, fg, fb, 5);
            float bottomY4 = screenHeight - (screenHeight - viewY) / 5 * 4;
            drawGradientLine(g, 0, bottomY4, viewX, bottomY4, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, bottomY4, viewX, bottomY4, fr, fg, fb, 5);
            
            float leftX4 = viewX / 5 * 4;
            drawGradientLine(g, leftX4, 0, leftX4, viewY, fr, fg, fb, 5);
            drawGradientLine(g, leftX4, screenHeight, leftX4, viewY, fr, fg, fb, 5);
            float rightX4 = screenWidth - (screenWidth - viewX) / 5 * 4;
            drawGradientLine(g, rightX4, 0, rightX4, viewY, fr, fg, fb, 5);
            drawGradientLine(g, rightX4, screenHeight, rightX4, viewY, fr, fg, fb, 5);
            
            // grid lines at 3/5 of the way
            fr = fadeR < 80 ? 0 : fadeR - 80;
            fg = fadeG < 80 ? 0 : fadeG - 80;
            fb = fadeB < 80 ? 0 : fadeB - 80;
            float topY3 = viewY / 5 * 3;
            drawGradientLine(g, 0, topY3, viewX, topY3, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, topY3, viewX, topY3, fr, fg, fb, 5);
            float bottomY3 = screenHeight - (screenHeight - viewY) / 5 * 3;
            drawGradientLine(g, 0, bottomY3, viewX, bottomY3, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, bottomY3, viewX, bottomY3, fr, fg, fb, 5);
            
            float leftX3 = viewX / 5 * 3;
            drawGradientLine(g, leftX3, 0, leftX3, viewY, fr, fg, fb, 5);
            drawGradientLine(g, leftX3, screenHeight, leftX3, viewY, fr, fg, fb, 5);
            float rightX3 = screenWidth - (screenWidth - viewX) / 5 * 3;
            drawGradientLine(g, rightX3, 0, rightX3, viewY, fr, fg, fb, 5);
            drawGradientLine(g, rightX3, screenHeight, rightX3, viewY, fr, fg, fb, 5);
            
            // grid lines at 2/5 of the way
            fr = fadeR < 40 ? 0 : fadeR - 40;
            fg = fadeG < 40 ? 0 : fadeG - 40;
            fb = fadeB < 40 ? 0 : fadeB - 40;
            float topY2 = viewY / 5 * 2;
            drawGradientLine(g, 0, topY2, viewX, topY2, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, topY2, viewX, topY2, fr, fg, fb, 5);
            float bottomY2 = screenHeight - (screenHeight - viewY) / 5 * 2;
            drawGradientLine(g, 0, bottomY2, viewX, bottomY2, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, bottomY2, viewX, bottomY2, fr, fg, fb, 5);
            
            float leftX2 = viewX / 5 * 2;
            drawGradientLine(g, leftX2, 0, leftX2, viewY, fr, fg, fb, 5);
            drawGradientLine(g, leftX2, screenHeight, leftX2, viewY, fr, fg, fb, 5);
            float rightX2 = screenWidth - (screenWidth - viewX) / 5 * 2;
            drawGradientLine(g, rightX2, 0, rightX2, viewY, fr, fg, fb, 5);
            drawGradientLine(g, rightX2, screenHeight, rightX2, viewY, fr, fg, fb, 5);
            
            // grid lines at 1/5 of the way, brightest
            fr = fadeR;
            fg = fadeG;
            fb = fadeB;
            
            float topY1 = viewY / 5;
            drawGradientLine(g, 0, topY1, viewX, topY1, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, topY1, viewX, topY1, fr, fg, fb, 5);
            float bottomY1 = screenHeight - (screenHeight - viewY) / 5;
            drawGradientLine(g, 0, bottomY1, viewX, bottomY1, fr, fg, fb, 5);
            drawGradientLine(g, screenWidth, bottomY1, viewX, bottomY1, fr, fg, fb, 5);
            
            float leftX1 = viewX / 5;
            drawGradientLine(g, leftX1, 0, leftX1, viewY, fr, fg, fb, 5);
            drawGradientLine(g, leftX1, screenHeight, leftX1, viewY, fr, fg, fb, 5);
            float rightX1 = screenWidth - (screenWidth - viewX) / 5;
            drawGradientLine(g, rightX1, 0, rightX1, viewY, fr, fg, fb, 5);
            drawGradientLine(g, rightX1, screenHeight, rightX1, viewY, fr, fg, fb, 5);
            
            // ease the view point toward its target
            viewX = viewX - (viewX - viewTargetX) / 8.0F;
            viewY = viewY - (viewY - viewTargetY) / 8.0F;
            
            // Focus camera on P1 head (or last snake to hit food in 2P)
            if (playMode == 1) {
                viewTargetX = bodyX[0];
                viewTargetY = bodyY[0];
            } else if (lastHitSnake == 1) {
                viewTargetX = bodyX[0];
                viewTargetY = bodyY[0];
            } else if (lastHitSnake == 2) {
                viewTargetX = bodyX2[0];
                viewTargetY = bodyY2[0];
            }
        }
        // Draw touch target
        if (pointerHeld) {
            // The touch mark is a cross 2 * innerHalf wide. Its colour follows greenSide even in
            // mode 3, where touch steers only green.
            g.setColor(greenSide ? 65280 : 0xFF0000); // green or red based on side
            g.drawLine(pointerX - innerHalf, pointerY - innerHalf, pointerX + innerHalf, pointerY + innerHalf);
            g.drawLine(pointerX + innerHalf, pointerY - innerHalf, pointerX - innerHalf, pointerY + innerHalf);
        }

        // The sparkle is a single pixel in the next food's colour with a ring around it that grows
        // and dims. Each non-zero channel loses 8 per phase unit, so at phase 30 a 255 channel
        // shows 15; zero channels stay 0, keeping the hue.
        g.setColor(nextColorR, nextColorG, nextColorB);
        g.drawLine(sparkX, sparkY, sparkX, sparkY);
        g.setColor(nextColorR != 0 ? nextColorR - (sparkPhase << 3) : 0, nextColorG != 0 ? nextColorG - (sparkPhase << 3) : 0, nextColorB != 0 ? nextColorB - (sparkPhase << 3) : 0);
        g.drawArc(sparkX - (sparkPhase >> 1), sparkY - (sparkPhase >> 1), sparkPhase, sparkPhase, 0, 360);
        // grow the sparkle ring, then restart it
        if (sparkPhase < 30) {
            sparkPhase += 2;
        } else {
            sparkPhase = 0;
        }
        
        // Draw based on play mode
        int p1MaxIndex = bodyX.length - 1;
        int p2MaxIndex = bodyX2.length - 1;
        
        // Solid style fills one middleSize square per point. Gradient draws outer squares with
        // round caps at head and tail, then smaller inner ones over them. Glow draws circles that
        // brighten toward the head in two passes, an outer layer and a smaller, dimmer middle
        // layer.
        switch (playMode) {
            case 1: // Single player
                switch (renderStyle) {
                    case 1: // Solid
                        if (greenSide) {
                            g.setColor(43520);
                        } else {
                            g.setColor(11141120);
                        }

                        // Drawn from tail to head, so wherever points overlap, the head is on top.
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            g.fillRect((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize);
                        }
                        break;
                        
                    case 2: // Gradient
                        if (greenSide) {
                            g.setColor(65280);
                        } else {
                            g.setColor(0xFF0000);
                        }

                        // Interior points 1 to max - 1 are squares; head and tail get circles so
                        // both ends look round. The inner layer then repeats this in the second
                        // colour.
                        for (int a = p1MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize);
                        }
                        g.fillArc((int)bodyX[0] - outerHalf, (int)bodyY[0] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX[p1MaxIndex] - outerHalf, (int)bodyY[p1MaxIndex] - outerHalf, outerSize, outerSize, 0, 360);
                        if (greenSide) {
                            g.setColor(26112);
                        } else {
                            g.setColor(0x660000);
                        }
 
                        for (int a = p1MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX[a] - innerHalf, (int)bodyY[a] - innerHalf, innerSize, innerSize);
                        }
                        g.fillArc((int)bodyX[p1MaxIndex] - innerHalf, (int)bodyY[p1MaxIndex] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX[0] - innerHalf, (int)bodyY[0] - innerHalf, innerSize, innerSize, 0, 360);
                        break;
                        
                    case 3: { // Full glow
                        // Starting at -10 makes the first point always set a colour, even when
                        // current is 0 in the middle layer, since 0 - (-10) meets the threshold of
                        // 10. After that the colour changes only when brightness has risen by 10
                        // or more, which saves setColor calls.
                        int brightness = -10;
                        int current = 0;
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            // Drawn from tail to head, so the head ends up on top. The brightness
                            // falls from 255 at the head by glowStep per index.
                            current = 255 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize, 0, 360);
                        }

                        brightness = -10;
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            // The middle layer starts at 155 and is clamped at 0. In a 15-point
                            // body, every index whose a * glowStep exceeds 155 (index 12 on) is
                            // drawn black over the outer ring.
                            current = (int)(a * glowStep) > 155 ? 0 : 155 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize, 0, 360);
                        }
                        break;
                    }
                }
                break;
                
            case 2: // Two mirrored snakes
                switch (renderStyle) {
                    case 1: // Solid
                        if (greenSide) {
                            g.setColor(43520);
                        } else {
                            g.setColor(11141120);
                        }

                        // Mode 2 draws both bodies in one loop over the longer length, skipping
                        // indices past each body's end; both snakes take the greenSide colour.
                        for (int a = Math.max(p1MaxIndex, p2MaxIndex); a >= 0; a--) {
                            if (a <= p1MaxIndex) {
                                g.fillRect((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize);
                            }
                            if (a <= p2MaxIndex) {
                                g.fillRect((int)bodyX2[a] - middleHalf, (int)bodyY2[a] - middleHalf, middleSize, middleSize);
                            }
                        }
                        break;
                        
                    case 2: // Gradient
                        if (greenSide) {
                            g.setColor(65280);
                        } else {
                            g.setColor(0xFF0000);
                        }

                        // The same merged loop, limited to the interior points of each body.
                        for (int a = Math.max(p1MaxIndex - 1, p2MaxIndex - 1); a >= 1; a--) {
                            if (a < p1MaxIndex) {
                                g.fillRect((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize);
                            }
                            if (a < p2MaxIndex) {
                                g.fillRect((int)bodyX2[a] - outerHalf, (int)bodyY2[a] - outerHalf, outerSize, outerSize);
                            }
                        }

                        g.fillArc((int)bodyX[p1MaxIndex] - outerHalf, (int)bodyY[p1MaxIndex] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX2[p2MaxIndex] - outerHalf, (int)bodyY2[p2MaxIndex] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX[0] - outerHalf, (int)bodyY[0] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX2[0] - outerHalf, (int)bodyY2[0] - outerHalf, outerSize, outerSize, 0, 360);

                        if (greenSide) {
                            g.setColor(26112);
                        } else {
                            g.setColor(0x660000);
                        }

                        for (int a = Math.max(p1MaxIndex - 1, p2MaxIndex - 1); a >= 1; a--) {
                            if (a < p1MaxIndex) {
                                g.fillRect((int)bodyX[a] - innerHalf, (int)bodyY[a] - innerHalf, innerSize, innerSize);
                            }
                            if (a < p2MaxIndex) {
                                g.fillRect((int)bodyX2[a] - innerHalf, (int)bodyY2[a] - innerHalf, innerSize, innerSize);
                            }
                        }

                        g.fillArc((int)bodyX[p1MaxIndex] - innerHalf, (int)bodyY[p1MaxIndex] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX2[p2MaxIndex] - innerHalf, (int)bodyY2[p2MaxIndex] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX[0] - innerHalf, (int)bodyY[0] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX2[0] - innerHalf, (int)bodyY2[0] - innerHalf, innerSize, innerSize, 0, 360);
                        break;
                        
                    case 3: { // Full glow
                        int brightness = -10;
                        int current = 0;
                        // Both snakes use the greenSide colour here, while the red body's fade
                        // uses glowStep2, so each fade spans its own length.
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            current = 255 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize, 0, 360);
                        }

                        brightness = -10;
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            current = (int)(a * glowStep) > 155 ? 0 : 155 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize, 0, 360);
                        }

                        brightness = -10;
                        for (int a = p2MaxIndex; a >= 0; a--) {
                            current = 255 - (int)(a * glowStep2);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX2[a] - outerHalf, (int)bodyY2[a] - outerHalf, outerSize, outerSize, 0, 360);
                        }

                        brightness = -10;
                        for (int a = p2MaxIndex; a >= 0; a--) {
                            current = (int)(a * glowStep2) > 155 ? 0 : 155 - (int)(a * glowStep2);
                            if (current - brightness >= 10) {
                                if (greenSide) {
                                    g.setColor(0, current, 0);
                                } else {
                                    g.setColor(current, 0, 0);
                                }
                                brightness = current;
                            }
                            g.fillArc((int)bodyX2[a] - middleHalf, (int)bodyY2[a] - middleHalf, middleSize, middleSize, 0, 360);
                        }
                        break;
                    }
                }
                break;
                
            case 3: // Two players: green P1, red P2
                switch (renderStyle) {
                    case 1: // Solid
                        // Mode 3 colours are fixed per player regardless of greenSide; green is
                        // drawn first, so red lies on top where the two cross.
                        g.setColor(43520);
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            g.fillRect((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize);
                        }
                        g.setColor(11141120);

                        for (int a = p2MaxIndex; a >= 0; a--) {
                            g.fillRect((int)bodyX2[a] - middleHalf, (int)bodyY2[a] - middleHalf, middleSize, middleSize);
                        }

                        break;
                        
                    case 2: // Gradient
                        // Green P1
                        g.setColor(65280);
                        for (int a = p1MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize);
                        }
                        g.fillArc((int)bodyX[p1MaxIndex] - outerHalf, (int)bodyY[p1MaxIndex] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX[0] - outerHalf, (int)bodyY[0] - outerHalf, outerSize, outerSize, 0, 360);
                        g.setColor(26112);

                        for (int a = p1MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX[a] - innerHalf, (int)bodyY[a] - innerHalf, innerSize, innerSize);
                        }
                        g.fillArc((int)bodyX[p1MaxIndex] - innerHalf, (int)bodyY[p1MaxIndex] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX[0] - innerHalf, (int)bodyY[0] - innerHalf, innerSize, innerSize, 0, 360);
                        
                        // Red P2
                        g.setColor(0xFF0000);
                        for (int a = p2MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX2[a] - outerHalf, (int)bodyY2[a] - outerHalf, outerSize, outerSize);
                        }
                        g.fillArc((int)bodyX2[p2MaxIndex] - outerHalf, (int)bodyY2[p2MaxIndex] - outerHalf, outerSize, outerSize, 0, 360);
                        g.fillArc((int)bodyX2[0] - outerHalf, (int)bodyY2[0] - outerHalf, outerSize, outerSize, 0, 360);
                        g.setColor(0x660000);

                        for (int a = p2MaxIndex - 1; a >= 1; a--) {
                            g.fillRect((int)bodyX2[a] - innerHalf, (int)bodyY2[a] - innerHalf, innerSize, innerSize);
                        }
                        g.fillArc((int)bodyX2[p2MaxIndex] - innerHalf, (int)bodyY2[p2MaxIndex] - innerHalf, innerSize, innerSize, 0, 360);
                        g.fillArc((int)bodyX2[0] - innerHalf, (int)bodyY2[0] - innerHalf, innerSize, innerSize, 0, 360);
                        
                        break;
                        
                    case 3: { // Full glow
                        // Green P1
                        int brightness = -10;
                        int current = 0;
                        for (int a = p1MaxIndex; a >= 0; a--) {
                            current = 255 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                g.setColor(0, current, 0);
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - outerHalf, (int)bodyY[a] - outerHalf, outerSize, outerSize, 0, 360);
                        }
                        brightness = -10;

                        for (int a = p1MaxIndex; a >= 0; a--) {
                            current = (int)(a * glowStep) > 155 ? 0 : 155 - (int)(a * glowStep);
                            if (current - brightness >= 10) {
                                g.setColor(0, current, 0);
                                brightness = current;
                            }
                            g.fillArc((int)bodyX[a] - middleHalf, (int)bodyY[a] - middleHalf, middleSize, middleSize, 0, 360);
                        }
                        
                        // Red P2
                        brightness = -10;
                        current = 0;
                        for (int a = p2MaxIndex; a >= 0; a--) {
                            current = 255 - (int)(a * glowStep2);
                            if (current - brightness >= 10) {
                                g.setColor(current, 0, 0);
                                brightness = current;
                            }
                            g.fillArc((int)bodyX2[a] - outerHalf, (int)bodyY2[a] - outerHalf, outerSize, outerSize, 0, 360);
                        }
                        brightness = -10;

                        for (int a = p2MaxIndex; a >= 0; a--) {
                            current = (int)(a * glowStep2) > 155 ? 0 : 155 - (int)(a * glowStep2);
                            if (current - brightness >= 10) {
                                g.setColor(current, 0, 0);
                                brightness = current;
                            }
                            g.fillArc((int)bodyX2[a] - middleHalf, (int)bodyY2[a] - middleHalf, middleSize, middleSize, 0, 360);
                        }
                        break;
                    }
                }
                break;
        }
        
        // Draw food
        g.setColor(colorR == 0 ? 0 : colorR - 200,
                   colorG == 0 ? 0 : colorG - 200,
                   colorB == 0 ? 0 : colorB - 200);
        // The food is five nested squares, dimmest outside: each non-zero channel drops by 200,
        // 150, 100, 50 and then 0, so a 255 channel shows 55, 105, 155, 205 and 255. Sizes are
        // outerSize + 4, outerSize + 2, outer, middle and inner, which is 13, 11, 9, 7 and 5 in
        // the example.
        g.fillRect(foodX - (outerSize + 4 >> 1), foodY - (outerSize + 4 >> 1), outerSize + 4, outerSize + 4);

        g.setColor(colorR == 0 ? 0 : colorR - 150,
                   colorG == 0 ? 0 : colorG - 150,
                   colorB == 0 ? 0 : colorB - 150);
        g.fillRect(foodX - (outerSize + 2 >> 1), foodY - (outerSize + 2 >> 1), outerSize + 2, outerSize + 2);

        g.setColor(colorR == 0 ? 0 : colorR - 100,
                   colorG == 0 ? 0 : colorG - 100,
                   colorB == 0 ? 0 : colorB - 100);
        g.fillRect(foodX - (outerSize >> 1), foodY - (outerSize >> 1), outerSize, outerSize);

        g.setColor(colorR == 0 ? 0 : colorR - 50,
                   colorG == 0 ? 0 : colorG - 50,
                   colorB == 0 ? 0 : colorB - 50);
        g.fillRect(foodX - (middleSize >> 1), foodY - (middleSize >> 1), middleSize, middleSize);

        g.setColor(colorR, colorG, colorB);
        g.fillRect(foodX - (innerSize >> 1), foodY - (innerSize >> 1), innerSize, innerSize);
        
        // Draw scores
        if (playMode == 3) {
            // Mode 3: green score top-right, red score bottom-left
            g.setColor(65280); // Green
            // Mode 3 puts the two scores in opposite corners: green right-aligned at the top, red
            // left-aligned at the bottom.
            g.drawString("" + score, screenWidth - 3, 2, Graphics.TOP | Graphics.RIGHT);
            g.setColor(0xFF0000); // Red
            g.drawString("" + score2, 3, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            // Modes 1 and 2: one score in the snake's colour
            if (greenSide) {
                g.setColor(65280); // Green
            } else {
                g.setColor(0xFF0000); // Red
            }
            g.drawString("" + score, screenWidth - 3, 2, Graphics.TOP | Graphics.RIGHT);
        }

        // Picks the colour of the status text. State 0 falls to the default, but nothing is drawn
        // in that state, because the status block below is skipped while playing.
        switch (gameState) {
            case -1:
                g.setColor(255);
                break;
            case 1: // paused
                g.setColor(255); // Blue
                break;
            case 2: // Green wins (red died) in mode 3
                g.setColor(65280); // Green
                break;
            case 3: // Red wins (green died) in mode 3
                g.setColor(0xFF0000); // Red
                break;
            case 4: // Green self-crash in mode 3
                g.setColor(65280); // Green
                break;
            case 5: // Red self-crash in mode 3
                g.setColor(0xFF0000); // Red
                break;
            case 6: // Mutual death
                g.setColor(0xFF00FF); // Magenta
                break;
            case 7: // Double self-crash
                g.setColor(0xFFFF00); // Yellow
                break;
            case 8: // Game over
                g.setColor(255); // Blue
                break;
            default:
                break;
        }
        
        // Draw status text
        if (gameState != 0) {
            // The status text and detail sit just above and just below the centre line.
            g.drawString(statusText, screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            // The small bold font stays set after this, and the next paint resets the font to
            // boldFont at its start.
            g.setFont(smallBoldFont);
            
            g.drawString(statusDetail, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            
            // Touch devices: show accented "Ukončit" button at bottom
            if (hasPointer) {
                // White background box
                g.setColor(0xFFFFFF);
                // The white box spans from a quarter of the width minus one pixel to three
                // quarters plus one, along the bottom. pointerPressed tests almost the same area,
                // so the two must change together.
                g.fillRect((screenWidth >> 1) - (screenWidth >> 2) - 1, screenHeight - smallBoldFont.getHeight() - 4, (screenWidth >> 1) + 2, smallBoldFont.getHeight() + 5);
                // Black text
                g.setColor(0);
                g.drawString(">> Ukončit (#) <<", screenWidth >> 1, screenHeight - smallBoldFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
            } else if (gameState == 1) {
                // show how to quit a game
                g.setColor(0xFFFF00);
                g.setFont(smallFont);
                g.drawString("(Ukončete stiskem #)", screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            
            // Draw score dialog overlay if visible
            if (ScoreDialog.state != 0) {
                // The score dialog is drawn last, over the status text, and only while a round is
                // not being played.
                ScoreDialog.paint(g);
            }
        }
        
        // Cleared last, so the run loop resumes only after the whole frame is drawn.
        framePending = false;
    }

    

    
    /**
     * Splits the line into segments pieces and draws piece i at the full colour minus i parts in
     * segments, so the start is brightest: with 5 segments a channel of 200 gives 200, 160, 120,
     * 80 and 40. Each piece starts at the same truncated point where the previous one ended, so
     * the pieces join without gaps.
     */
    private static void drawGradientLine(Graphics g, float x1, float y1, float x2, float y2, float r, float gr, float b, float segments) {
        float stepX = (x2 - x1) / segments;
        float stepY = (y2 - y1) / segments;
        float lineRed = r/ segments;
        float lineGreen = gr/ segments;
        float lineBlue = b/ segments;
        
        for (int i = 0; i < segments; i++) {
            g.setColor((int)(r - lineRed * i), (int)(gr - lineGreen * i), (int)(b - lineBlue * i));
            g.drawLine((int)(x1 + stepX * i), (int)(y1 + stepY * i), (int)(x1 + stepX * (i + 1)), (int)(y1 + stepY * (i + 1)));
        }
    }
    

    /**
     * Shifts the colour history one step (current to previous, next to current), picks a new next
     * colour, then moves the food onto the sparkle before choosing a new sparkle spot. The order
     * matters: pickNextColor compares against the colours just shifted, and the sparkle must be
     * read before pickSparklePosition replaces it.
     */
    private void placeFood() {
        prevColorR = colorR;
        prevColorG = colorG;
        prevColorB = colorB;
        colorR = nextColorR;
        colorG = nextColorG;
        colorB = nextColorB;
        
        pickNextColor();
        
        foodX = sparkX;
        foodY = sparkY;
        pickSparklePosition();
    }

    /**
     * Picks a point in the middle three quarters of each axis; for width 240, x runs from 30 to
     * 209. A spot within outerSize of the screen centre in both axes is drawn again by recursion.
     * nextInt needs a positive bound, so width and height must each be at least 4.
     */
    private void pickSparklePosition() {
        sparkX = random.nextInt((screenWidth >> 2) * 3) + (screenWidth >> 3);
        sparkY = random.nextInt((screenHeight >> 2) * 3) + (screenHeight >> 3);
        
        if (Math.abs(sparkX - (screenWidth >> 1)) <= outerSize && Math.abs(sparkY - (screenHeight >> 1)) <= outerSize) {
            pickSparklePosition();
        }
    }

    /**
     * Chooses one of the seven non-black colours whose channels are each 0 or 255. It retries by
     * recursion while the choice equals the current or the previous food colour; with at most two
     * of the seven excluded, each try succeeds with probability at least 5/7.
     */
    private void pickNextColor() {
        nextColorR = 0;
        nextColorG = 0;
        nextColorB = 0;
        
        switch (random.nextInt(7)) {
            case 0:
                nextColorR = 255;
                break;
            case 1:
                nextColorG = 255;
                break;
            case 2:
                nextColorB = 255;
                break;
            case 3:
                nextColorR = 255;
                nextColorG = 255;
                break;
            case 4:
                nextColorG = 255;
                nextColorB = 255;
                break;
            case 5:
                nextColorR = 255;
                nextColorB = 255;
                break;
            case 6:
                nextColorR = 255;
                nextColorG = 255;
                nextColorB = 255;
        }
        
        if ((colorR == nextColorR && colorG == nextColorG && colorB == nextColorB) || (prevColorR == nextColorR && prevColorG == nextColorG && prevColorB == nextColorB)) {
            pickNextColor();
        }
    }

    /**
     * Returns an array growth entries longer: the old points are copied, and every added slot gets
     * the old tail position, so the new length starts piled on the tail and unfolds as the shift
     * in run moves points down the array. Example: 15 points become 25, and indices 15 to 24 all
     * copy index 14. The caller must replace both coordinate arrays and the glow step.
     */
    private float[] extendBody(float[] currentBody) {
        float[] newBody = new float[currentBody.length + growth];
        int length = currentBody.length;
        
        for (int a = 0; a < length; a++) {
            newBody[a] = currentBody[a];
        }
        
        length = newBody.length;
        for (int a = 1; a < growth + 1; a++) {
            newBody[length - a] = newBody[length - 1 - growth];
        }
        
        return newBody;
    }

    
    /** Puts the game into the paused state. */
    public static void pause() {
        // Static, so it works without a reference to the canvas. It does not check the current
        // state, so a call after a round has ended replaces the result text and state with the
        // paused ones.
        statusText = "Pauza";
        statusDetail = "";
        gameState = 1;
    }
    
    /** Toggle between playing and paused states */
    private void togglePause() {
        // Reset the snakes when a round has ended
        if (gameState != 0 && gameState != 1 && gameState != -1) {
            // A finished round (any state other than 0, 1 or -1) is restarted. Both snakes return
            // to 15 points at their corners with their starting headings and held keys are
            // cleared; the score resets except in mode 3, where scores carry across rounds. The
            // food stays where it was.
            turnLeftHeld = false;
            turnRightHeld = false;
            heading = 45;
            bodyX = new float[15];
            bodyY = new float[15];
            redTurnLeftHeld = false;
            redTurnRightHeld = false;
            heading2 = 225;
            bodyX2 = new float[15];
            bodyY2 = new float[15];
            bodyX[0] = 1.0F;
            bodyY[0] = 1.0F;
            bodyX2[0] = screenWidth - 1;
            bodyY2[0] = screenHeight - 1;

            for (int i = 1; i < bodyX2.length; i++) {
                bodyX[i] = -5.0F;
                bodyY[i] = -5.0F;
                bodyX2[i] = screenWidth + 5;
                bodyY2[i] = screenHeight + 5;
            }

            glowStep = 200.0F / bodyX.length;
            glowStep2 = 200.0F / bodyX2.length;
            if (playMode != 3) {
                score = 0;
            }
        }
        // Entering pause sets the text; leaving pause, or leaving a finished round, sets state 0,
        // which hides the text.
        if (gameState == 0) {
            statusText = "Pauza";
            statusDetail = "";
        }
        gameState = gameState == 0 ? 1 : 0;
    }
    
    /** Handle key press - check custom key codes */
    protected final void keyPressed(int keyCode) {
        // Handle ScoreDialog input - ignore game controls when dialog is shown
        if (gameState != 0 && ScoreDialog.state != 0) {
            // While a result is shown with the score dialog open, every key goes to the dialog and
            // the game keys are ignored. Directions come from either the game action or the number
            // keys 2, 8, 4 and 6, and 5 or FIRE confirms.
            int gameAction = getGameAction(keyCode);
            if (gameAction == UP || keyCode == KEY_NUM2) { // UP or 2
                ScoreDialog.scroll(true);
            }
            if (gameAction == DOWN || keyCode == KEY_NUM8) { // DOWN or 8
                ScoreDialog.scroll(false);
            }
            if (gameAction == LEFT || keyCode == KEY_NUM4) { // LEFT or 4
                ScoreDialog.moveSelection(true);
            }
            if (gameAction == RIGHT || keyCode == KEY_NUM6) { // RIGHT or 6
                ScoreDialog.moveSelection(false);
            }
            if (gameAction == FIRE || keyCode == KEY_NUM5) { // FIRE -> confirm with key 5 or fire
                ScoreDialog.activate();
            }
            // In this branch # leaves only when paused; after a finished round with the dialog
            // open, # is not treated as exit.
            if (keyCode == KEY_POUND && gameState == 1) {
                MenuCanvas2 menu = new MenuCanvas2();
                menu.startMenu();
                Snake360.display.setCurrent(menu);
                // The menu is shown first; clearing running then ends the game loop after its
                // current frame.
                running = false;
                gameThread = null;
            }
            return;
        }
        
        // Each binding is checked on its own, so one key can trigger several actions in a single
        // press.
        if (keyCode == leftKeyCode) {
            turnLeftHeld = true;
        }
        if (keyCode == rightKeyCode) {
            turnRightHeld = true;
        }
        if (keyCode == redLeftKeyCode) {
            redTurnLeftHeld = true;
        }
        if (keyCode == redRightKeyCode) {
            redTurnRightHeld = true;
        }
        if (keyCode == pauseKeyCode) {
            togglePause();
        }
        // While playing, # only turns green right under the default bindings; in every other state
        // it also leaves for the menu.
        if (keyCode == KEY_POUND && gameState != 0) {
            MenuCanvas2 menu = new MenuCanvas2();
            menu.startMenu();
            Snake360.display.setCurrent(menu);
            running = false;
            gameThread = null;
        }
    }

    
    /** Handle key release */
    protected final void keyReleased(int keyCode) {
        // Only clears the held flags. There is no state check, so a key released while paused or
        // after a round has ended is still cleared.
        if (keyCode == leftKeyCode) {
            turnLeftHeld = false;
        }
        if (keyCode == rightKeyCode) {
            turnRightHeld = false;
        }
        if (keyCode == redLeftKeyCode) {
            redTurnLeftHeld = false;
        }
        if (keyCode == redRightKeyCode) {
            redTurnRightHeld = false;
        }
    }
    
     //Steer snake toward pointer position. Stops when within bounding box
    private void steerToward() {
        // Turns the green heading toward the pointer by at most turnRate. dx is passed first and
        // dy second, the same pairing the movement code uses (sin for x, cos for y). Example with
        // turnRate 10.34: heading 350 and target 10 differ by more than 180, so heading becomes
        // -10, and the turn gives (int)(-10 + 10.34) = 0, taking the short way through 0.
        float targetAngle = (float) Math.toDegrees(MathUtil.atan2(pointerX - bodyX[0], pointerY - bodyY[0]));
        
        // Resolve 360-degree ambiguity
        if (heading - targetAngle > 180.0F) {
            heading -= 360;
        } else if (targetAngle - heading > 180.0F) {
            heading += 360;
        }
        // Turn toward target at limited rate
        if (heading < targetAngle) {
            if (targetAngle - heading >= turnRate) {
                heading = (int) (heading + turnRate);
            } else {
                // Near the target the step is a third of the gap, truncated, so a gap of 6 degrees
                // turns by 2.
                heading = (int) (heading + (targetAngle - heading) / 3.0F);
            }
        } else if (heading > targetAngle) {
            if (heading - targetAngle >= turnRate) {
                heading = (int) (heading - turnRate);
            } else {
                heading = (int) (heading - (heading - targetAngle) / 3.0F);
            }
        }
        // Stop pointing when close enough to target
        if (Math.abs(bodyX[0] - pointerX) <= outerSize && Math.abs(bodyY[0] - pointerY) <= outerSize) {
            // Once the head is within outerSize of the finger in both axes, the touch target is
            // dropped and the snake keeps its current heading.
            pointerHeld = false;
        }
    }
    
    /** Pointer pressed - for touch devices. */
    protected final void pointerPressed(int x, int y) {
        // Outside play, a tap goes to the score dialog if it is shown, then to the exit area along
        // the bottom, and otherwise toggles pause, which also restarts a finished round. During
        // play a tap only sets the steering target.
        if (gameState != 0) {
            // Handle ScoreDialog touch input
            if (ScoreDialog.state != 0) {
                ScoreDialog.pointerPressed(x, y);
            }
            
            // Touch "Ukončit" button at bottom center
            if (y >= screenHeight - smallBoldFont.getHeight() - 4 && x >= screenWidth >> 2 && x <= screenWidth - (screenWidth >> 2)) {
                // The hit area is the bottom band, from smallBoldFont's height plus 4 pixels up,
                // between a quarter and three quarters of the width; it matches the white box that
                // paint draws.
                MenuCanvas2 menu = new MenuCanvas2();
                menu.startMenu();
                Snake360.display.setCurrent(menu);
                running = false;
                gameThread = null;
                return;
            }
            // Pause toggle only when dialog not shown
            if (ScoreDialog.state == 0) {
                // With the dialog open, a tap outside the exit area does not resume the game.
                togglePause();
            }
        } else {
            pointerHeld = true;
            pointerX = x;
            pointerY = y;
        }
    }
    
    /** Pointer dragged - for touch devices. */
    protected final void pointerDragged(int x, int y) {
        // Dragging moves the target while playing, and sets pointerHeld again even after the head
        // reached the previous target or a turn key cancelled it.
        if (gameState == 0) {
            pointerHeld = true;
            pointerX = x;
            pointerY = y;
        }
    }
    
}
