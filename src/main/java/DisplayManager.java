/*
 * Canvas that hosts one MenuScreen at a time and forwards paint, key, pointer and resize events to
 * it. show swaps the active screen, stopping the old one's refresh timer and calling onShown on
 * the new one, then requests a full repaint. Painting goes through a back buffer when the platform
 * is not double-buffered. When Platform.isNotRimOrIntent() is false the canvas is not full screen,
 * and updateCommands mirrors the screen's soft-key labels and default menu as native Commands,
 * which commandAction turns back into soft-key presses or menu selections.
 */
import com.zalvira.gui.util.Rect;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Major canvas for drawing most of the application.
 */
public final class DisplayManager extends Canvas implements CommandListener {

    /** Current active dialog. */
    protected MenuScreen screen = null;

    /** Memory image for back-buffering. */
    private Image backBuffer = null;

    private boolean hasBackBuffer = false;

    /** Memory image. */
    private Image offscreenA = null;

    /** Memory image. */
    private Image offscreenB = null;

    private int dirtyX = 0;

    private int dirtyY = 0;

    private int dirtyWidth = 0;

    private int dirtyHeight = 0;

    private int dirtyCount = 0;

    private boolean fullRepaint = false;

    private boolean running = false;

    /** Key repeat task. */
    private IdleTask keyRepeater = new IdleTask(this);

    /** True when repaint() has been called and paint() hasn't been called yet. */
    private boolean repainting = false;

    /** Dirty region, only valid when 'repainting' above is true. */
    private Rect dirtyRegion = new Rect();

    /** Temporary list of the commands we've added. */
    private MenuList menuCommands = null;

    /** Last value of `hasNoPopups` for this dialog. */
    private boolean lastNoPopups = true;

    /** Left label. */
    private String leftLabel = null;

    /** Left soft-key command */
    private Command leftCommand = null;

    /** Right label. */
    private String rightLabel = null;

    /** Right soft-key command */
    private Command rightCommand = null;

    /**
     * Create the display.
     */
    public DisplayManager() {

        // Full-screen mode is requested only when Platform.isNotRimOrIntent() is true; otherwise
        // the native command bar stays visible and updateCommands fills it.
        if (Platform.isNotRimOrIntent()) {
            setFullScreenMode(true);
        }

        // Create a memory image as we're not double-buffered.
        if (!isDoubleBuffered()) {
            // When isDoubleBuffered is false, drawing goes straight to the screen, so paint draws
            // into this image and copies it over in one step.
            backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        }

        offscreenA = Image.createImage(this.getWidth(), this.getHeight());
        offscreenB = Image.createImage(this.getWidth(), this.getHeight());

        // The repeater runs on the shared timer every 100 ms from construction; keyPressed arms it
        // and keyReleased and hideNotify reset it.
        DrawUtils.getTimer().schedule(keyRepeater, 0, 100);
        // Commands added by updateCommands are delivered to commandAction on this object.
        this.setCommandListener(this);
    }

    /**
     * Go to another screen.
     */
    public final void show(MenuScreen screen, int transitionDirection) {
        
        offscreenA.getGraphics();
        offscreenB.getGraphics();
        
        // Close any timers associated with the current screen
        if (this.screen != null) this.screen.stopRefreshTimer();

        this.screen = screen;

        // Call onShown for the new screen
        if (this.screen != null) this.screen.onShown();
        
        // Commands are maintained only when not in full-screen mode, matching the constructor's
        // check.
        if (!Platform.isNotRimOrIntent()) this.updateCommands();

        // setCurrent is skipped when this canvas is already current.
        if (MenuScreen.display.getCurrent() != this) {
        		MenuScreen.display.setCurrent(this);
        }

        repaintAll();
    }

    /**
     * Return the current screen object.
     */
    public final MenuScreen getCurrentScreen() {
        return screen;
    }

    /**
     * Repaint the entire screen.
     */
    public final void repaintAll() {
        repaintArea(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Repaint a region of the screen.
     */
    public final void repaintArea(int x, int y, int w, int h) {
    	
        // Each repaint request also refreshes commands in non-full-screen mode, so label changes
        // made by the screen appear without another show call.
        if (!Platform.isNotRimOrIntent()) this.updateCommands();
        
        // Record the dirty region.
        if (repainting) {
            // While a repaint is pending the new area goes through Rect.set; otherwise the fields
            // are assigned directly, and in both cases Canvas.repaint is asked for dirtyRegion.
            dirtyRegion.set(x, y, w, h);
        } else {
            dirtyRegion.x = x;
            dirtyRegion.y = y;
            dirtyRegion.width = w;
            dirtyRegion.height = h;
        }
        repainting = true;
        repaint(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height);
    }

    /**
     * Canvas paint.
     */
    public final void paint(Graphics g) {
        // Reset dirty flag
        repainting = false;

        // g0 is the back buffer's graphics when one exists, and g0 != g tells paint to copy the
        // finished image onto g.
        Graphics g0 = g;
        if (backBuffer != null) {
            g0 = backBuffer.getGraphics();
        }
        if (screen != null) {
            screen.paint(g0);
        }

        if (g0 != g) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Handle resizing.
     */
    public final void sizeChanged(int w, int h) {
        // A size change calls onShown again on the current screen, then redraws everything.
        if (screen != null) screen.onShown();
        repaintAll();
    }

    /**
     * Handle key press events.
     */
    public final void keyPressed(int code) {
        if (screen != null) screen.dispatchKeyPressed(code);
        // On platforms whose Platform.platform string contains the substring tested here, repeats
        // come from keyRepeater: it is given the key, a deadline 500 ms ahead and a period of 100
        // ms.
        if (Platform.platform.indexOf("nokia") != -1) {
	        keyRepeater.key = code;
	        keyRepeater.deadline = System.currentTimeMillis() + 500;
	        keyRepeater.period = 100;
        }
    }
    
    public final void keyRepeated(int code) {
        // System repeats are dropped on those same platforms so they are not delivered in addition
        // to keyRepeater's.
        if (Platform.platform.indexOf("nokia") != -1) return;
        if (screen != null) screen.dispatchKeyRepeated(code);
    }

    public final void keyReleased(int code) {
        if (screen != null) screen.onKeyReleased(code);
        keyRepeater.reset();
    }
    
    protected final void pointerPressed(int x, int y) {
    	System.out.println("Pointer Pressed @" + x + "," + y);
    	if (screen != null) screen.handlePointerPressed(x, y);
    }
    
    protected final void pointerDragged(int x, int y) {
    	System.out.println("Pointer Dragged @" + x + "," + y);
    	if (screen != null) screen.handlePointerDragged(x, y);
    }
    
    protected final void pointerReleased(int x, int y) {
    	System.out.println("Pointer Released @" + x + "," + y);
    	if (screen != null) screen.handlePointerReleased(x, y); 
    }

    /**
     * Called when we're about to be displayed.
     */
    public final void showNotify() {

        repaintAll();
    }

    /**
     * Called when we've been hidden.
     */
    public final void hideNotify() {
        // The repeater is also reset on hide, since a hidden canvas may not receive the matching
        // keyReleased.
        keyRepeater.reset();
    }

    /**
     * Synchronized so concurrent callers do not interleave the remove and add steps on the shared
     * command fields.
     */
    private synchronized void updateCommands() {
    	
    	System.out.println("Updating commands");

    	// With no screen nothing changes. The left command is rebuilt when no label is cached yet,
    	// the label changed, the screen's default menu list is not the one installed, or
    	// hasNoPopups flipped.
    	if (screen != null) {
            // Left soft-key.
    		if (leftLabel == null || !screen.getLeftLabel().equals(leftLabel)
    			|| (menuCommands != screen.getDefaultCommand())
    			|| (lastNoPopups != screen.hasNoPopups())) {
    			
    			System.out.println("Updating left softkey command");

    			// Remove command
    			this.removeCommand(leftCommand);
    			
    			leftLabel = screen.getLeftLabel();
            	if (!leftLabel.equals(""))
            	{
            		// With a default menu and hasNoPopups true, the menu items become native
            		// commands below and no left command is added; the old one was already
            		// removed.
            		if (screen.getDefaultCommand() == null || !screen.hasNoPopups())
            		{
		            	leftCommand = makeCommand(leftLabel);
		            	this.addCommand(leftCommand);
            		}
            	}
            	
            	lastNoPopups = screen.hasNoPopups();
            }

            // Right soft-key.
            if (rightLabel == null || !screen.getRightLabel().equals(rightLabel)) {
            	System.out.println("Updateing right softkey command");

            	// Remove command and replace.
            	this.removeCommand(rightCommand);

            	// The right command is rebuilt on a label change alone, and an empty label leaves
            	// no right command.
            	rightLabel = screen.getRightLabel();
            	if (!rightLabel.equals(""))
            	{
            		rightCommand = makeCommand(rightLabel);
            		this.addCommand(rightCommand);
            	}
            }
            

            // Menu items.
            if (screen.getDefaultCommand() != null && screen.hasNoPopups())
            {
            	// Menu items are mirrored as commands only when the screen has a default menu and
            	// hasNoPopups is true; otherwise every previously added menu command is removed
            	// below.
            	MenuList commands = screen.getDefaultCommand();

            	System.out.println("Updating menu commands");

            	// Remove everything from the old set of commands
            	// that isn't in the new set.
            	if (menuCommands != null) {
            		// A diff keeps commands common to both lists: old [A, B] and new [B, C]
            		// removes A's command, adds C's and leaves B's.
            		for (int i=0; i<menuCommands.size(); ++i) {
            			MenuItem mi = (MenuItem) menuCommands.elementAt(i);
            			if (commands.indexOf(mi) == -1) {
            				this.removeCommand(mi.getCommand());
            			}
            		}
            	}

            	// Add everything to the current set of
            	// commands that isn't already there.
            	for (int i=0; i<commands.size(); ++i) {
            		MenuItem mi = (MenuItem) commands.elementAt(i);
            		if (menuCommands == null || menuCommands.indexOf(mi) == -1) {

            			// Create a command for this item if we don't
            			// already have one.
            			if (mi.command == null) {
            				// Commands are created once per MenuItem and cached on it; submenu
            				// items get a trailing ellipsis, and a label equal to the localized
            				// Exit, ignoring case, becomes an EXIT command.
            				String label = mi.text;
            				if (mi.submenu != null)
            					label += "...";

            				int type = Command.SCREEN;
            				if (label.equalsIgnoreCase(Localizer.intern("Exit"))) {
            					type = Command.EXIT;
            				}

            				// Priority i + 10 orders items by list position after the soft-key
            				// commands, which use priority 0.
            				mi.setCommand(new Command(label, type, i+10));
            			}

            			// Ignore separators.
            			if (mi != MenuScreen.separator) {
            				// The separator may still get a Command above, but it is never added.
            				this.addCommand(mi.command);
            			}
            		}
            	}

            	// Kept so the next call can diff against it and commandAction can search it.
            	menuCommands = commands;
            }
            else
            {
            	// Remove menu commands
            	if (menuCommands != null) {
            		for (int i=0; i<menuCommands.size(); ++i) {
            			MenuItem mi = (MenuItem) menuCommands.elementAt(i);
            			this.removeCommand(mi.getCommand());
            		}
            	}

            	// ditch the menu
            	menuCommands = null;
            }
    	}
    }

    private static Command makeCommand(String label)
    {
    	// Labels map to types ignoring case: close and cancel become CANCEL, ok, save and select
    	// become OK, anything else SCREEN.
    	int type = Command.SCREEN;

    	if (label.equalsIgnoreCase("close"))
    		type = Command.CANCEL;
    	else if (label.equalsIgnoreCase("cancel"))
    		type = Command.CANCEL;
    	else if (label.equalsIgnoreCase("ok"))
        	type = Command.OK;
        else if (label.equalsIgnoreCase("save"))
        	type = Command.OK;
        else if (label.equalsIgnoreCase("select"))
        	type = Command.OK;

    	return new Command(label, type, 0);
    }
    
    public final void commandAction(Command cmd, Displayable d) {
        if (screen != null) {
        	System.out.println("WINDOWCANVAS Command selected");
        	if (d == this)	{
	        	// Soft-key commands are replayed as the matching soft-key press, so screens handle
	        	// them the same way in both modes.
	        	if (cmd == leftCommand) {
	        			screen.dispatchKeyPressed(KeyCodes.softKeyLeft);

	        	} else if (cmd == rightCommand) {
	        			screen.dispatchKeyPressed(KeyCodes.softKeyRight);

	        	} else {
	        			// Any other command is matched by identity among the installed menu items;
	        			// a submenu opens as a centred popup, otherwise the item's tag goes to
	        			// onMenuItemSelected.
	        			MenuItem menuItem = null;
	        			for (int i=0; i<menuCommands.size(); ++i) {
	        				MenuItem mi = (MenuItem) menuCommands.elementAt(i);
	        				if (mi.getCommand() == cmd) {
	        					menuItem = mi;
	        					break;
	        				}
	        			}
	
	        			if (menuItem != null) {
		        			if (menuItem.submenu != null) {
		        				screen.showCenteredPopup(menuItem.submenu);
		        			} else {
		        				screen.onMenuItemSelected(menuItem.tag);
		        			}
		        		}
	        		}
	        	}
        	}
    }
}
