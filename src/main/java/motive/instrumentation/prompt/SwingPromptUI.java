package motive.instrumentation.prompt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import motive.instrumentation.InstrumentationExecutive;
import motive.instrumentation.ResourceMgr;
import motive.instrumentation.exceptions.ServerDiscoveryPromptException;
import motive.logging.Log;
import motive.utilities.ResourceFileUtilities;

/**
 * Swing implementation of the prompt UI.
 * 
 * The layout of this UI is described below:-
 * <ol>
 * <li> An extra label, if added, is displayed in the northern region.
 * <li> The checkbox and buttons, if any, are displayed 
 *      in the southern region.
 * <li> The prompts are displayed in the center region.
 * </ol> 
 * 
 */
public class SwingPromptUI implements PromptUI {
    
    protected Window frame;

    protected JPanel topPanel;
    protected JPanel southPanel;
    protected JPanel promptsPanel;
    protected JPanel buttonPanel = null;
    protected JScrollPane ppScrollPane;
    
    protected Insets leftMargin;
	protected Insets rightMargin;

    protected JButton okButton, skipButton, cancelButton;
    protected ButtonActionListener buttonListener;
    protected boolean hasInputButtons = false;

    protected boolean promptSubmitted;
    protected boolean promptCancelled;
    protected boolean promptSkipped;

    protected PromptLock lock = new PromptLock(); // lock used for wait() and notify()
    private boolean userResponded = false;

    protected int row = 0;

    protected HashMap promptMap = new HashMap(); // HashMap for textfields, comboboxes, radio buttons etc.
    protected List focusedComponents = new ArrayList();
    
    private static final int PROMPT_LABEL_MAX_LENGTH = 80;
    private static final String PROMPT_LABEL_ELLIPSES = "...";
    
    private static final int MAX_WIDTH = 800;
    private static final int MAX_HEIGHT = 600;
    private static final int MAX_SUBMIT_BUTTONS = 4;
    
    /**
     * Constructor that creates the prompt UI as a modal dialog.
     * @param title Title of the prompt UI.
     * @param numOfPrompts Number of prompts to be displayed on the UI
     */
    public SwingPromptUI(String title, int numOfPrompts, Locale locale) {
           this(title, numOfPrompts, locale, true);
    }
        
    /**
     * Constructor that displays prompts in a SwingPromptUI UI.
     * @param title Title of the prompt UI.
     * @param numOfPrompts Number of prompts to be displayed on the UI
     */    
    public SwingPromptUI(String title, int numOfPrompts, Locale locale, boolean modalDialog) {
        
        // Server discovery refuses UI prompts before any window is created.
        if (InstrumentationExecutive.isServerDiscovery()) {
            throw new RuntimeException("SERVER_PROMPT");
        }
        
        // An application-modal dialog blocks inside setVisible(true) until it is hidden. That is
        // why the listeners hide a dialog, while waitForUserInput only waits on the lock for a
        // JFrame.
        if (modalDialog) {
            JDialog d = new JDialog();
            d.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
            d.setTitle(title);
            this.frame = d;            		
        } else {
            this.frame = new JFrame(title);
        }
        
        
        // Display Motive key icon/logo
        ImageIcon ico = loadFromResource("key2.gif", getClass());
        
        if (ico != null)
        	frame.setIconImage(ico.getImage());
        
        // Add window listener 
        frame.addWindowListener(new PromptWindowListener());
        // Any resize beyond 800x600, including maximizing, is clamped back.
        frame.addComponentListener(new ComponentAdapter() {
        	public void componentResized(ComponentEvent e) {
        		// Prevent the frames from getting too big for maximized etc
        		Dimension d = frame.getSize();
        		int w = d.width > MAX_WIDTH ? MAX_WIDTH : d.width;
        		int h = d.height > MAX_HEIGHT ? MAX_HEIGHT : d.height;
        		if (w != d.width || h != d.height) {
        			// Reset!
        			frame.setSize(w,h);
        		}
        	}
        });
        
        // Button Labels
        String okStr = ResourceMgr.getInstance(locale).getResourceString("motive.instrumentation.prompt.PromptUI.Buttons.OK", "OK");
        String skipStr = ResourceMgr.getInstance(locale).getResourceString("motive.instrumentation.prompt.PromptUI.Buttons.Skip", "Skip");
        String cancelStr = ResourceMgr.getInstance(locale).getResourceString("motive.instrumentation.prompt.PromptUI.Buttons.Cancel", "Cancel");
        
        // Initialize buttons to not add them (OK, Cancel, Skip) at the start.
        okButton = new JButton(okStr);
        skipButton = new JButton(skipStr);
        // Enter on a focused Skip or Cancel fires that button instead of the root pane's default
        // OK button.
        enterPressesWhenFocused(skipButton);
        cancelButton = new JButton(cancelStr);
        enterPressesWhenFocused(cancelButton);
        
        // Add button listeners
        buttonListener = new ButtonActionListener();
        okButton.addActionListener(buttonListener);
        okButton.setDefaultCapable(true);
        skipButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        
        // Initialize prompt status booleans
        promptSubmitted = false;
        promptCancelled = false;
        promptSkipped = false;
        
        // Display the window
        frame.setSize(400, 75*numOfPrompts + 100); // Constant height based on number of components (prompts)
        if (!modalDialog) {
          ((JFrame)frame).setMaximizedBounds(new Rectangle(0,0,MAX_WIDTH, MAX_HEIGHT));
        }
        Dimension dim = frame.getToolkit().getScreenSize();
        Rectangle abounds = frame.getBounds();
        frame.setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);

        // Grid Bag
	    int rowspacing = 10;
	    int colspacing = 10;
	    // Left and right margins
	    int margin = 7;
	    leftMargin = new Insets(rowspacing, margin, 0, colspacing);
	    rightMargin = new Insets(rowspacing, 0, 0, margin);

	    // Add prompt panels        
        southPanel = new JPanel(new BorderLayout());
        promptsPanel = new JPanel(new GridBagLayout());
        ppScrollPane = new JScrollPane(promptsPanel);
        ppScrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        // Add top panel
        topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        topPanel.add(ppScrollPane, BorderLayout.CENTER);
        topPanel.add(southPanel, BorderLayout.SOUTH);
    	
    	if (modalDialog) {
			((JDialog)frame).getContentPane().setLayout(new BorderLayout());
            ((JDialog)frame).getContentPane().add(topPanel, BorderLayout.CENTER);
            ((JDialog)frame).getRootPane().setDefaultButton(okButton);
    	} else {
            ((JFrame)this.frame).getContentPane().setLayout(new BorderLayout());
            ((JFrame)this.frame).getContentPane().add(topPanel, BorderLayout.CENTER);
            ((JFrame)this.frame).getRootPane().setDefaultButton(okButton);    		
    	}
    }
    
    private void lookAndFeelCheck() {
        // The system look and feel is applied only when motive.lookfeel is unset or empty. Any
        // failure ends the JVM with status 1.
        String landf = System.getProperty("motive.lookfeel");
        if (landf == null || landf.length() == 0) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                log.fatal("Error loading system L&F: " + e);                
                System.exit(1);                
            }
        }
    }
	
    public Object addCheckbox(String title, boolean initialState) {
        JCheckBox checkbox = new JCheckBox(title, initialState);
        // Checkbox on the west and the button panel in the centre keep them on one row.
        southPanel.add(checkbox, BorderLayout.WEST); // Make sure that checkboxes and buttons are parallel to each other
        return checkbox;
    }

    public void addPrompts(Prompt[] prompts) {
        Iterator it = Arrays.asList(prompts).iterator();
        while(it.hasNext()) {
            Prompt prompt = (Prompt) it.next();

            // Display prompt label
            String promptLabelStr = (String) prompt.getPrompt();
            // Wrap labels that are too long so that the UI is a little pretty.
            if (promptLabelStr.length() > PROMPT_LABEL_MAX_LENGTH) {
            	promptLabelStr = MultiLineLabelWrap.wrapString(promptLabelStr, PROMPT_LABEL_MAX_LENGTH);
            }
            JLabel promptLabel = new JLabel(promptLabelStr);
            constrain(promptsPanel, promptLabel, 1, row, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, leftMargin, 0, 0);

            // Display field
            JComponent promptComponent = (JComponent) createComponent(prompt);
            if ((prompt.getType() == Prompt.TYPE_SUBMIT) && (promptComponent instanceof JPanel)) {
                // Submit buttons go into the southern region next to the checkbox.
                buttonPanel = (JPanel) promptComponent;
                southPanel.add(buttonPanel, BorderLayout.CENTER);
            } else {
                constrain(promptsPanel, promptComponent, 2, row, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, leftMargin, 0, 0);
            }
            row++;
        }

        // Empty filler panel that takes up the remaining space
        constrain(promptsPanel, new JPanel(), 1, row, 0, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, leftMargin, 0, 0);
        frame.pack();
    }

    public boolean isCheckboxChecked(Object checkb) {
        if (checkb == null) {
            return false;
        }
        
        JCheckBox checkbox = (JCheckBox) checkb;
        return checkbox.isSelected();
    }

    public void addLabel(String title) { // Extra label (not tied to prompt) if any
        JLabel authLabel = new JLabel(title);
        topPanel.add(authLabel, BorderLayout.NORTH);
    }

    public void addInputButtons() {
        	// Runs only while no submit panel has been placed. Each call after the first is a
        	// no-op.
        	if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
            if (!hasInputButtons) {
                buttonPanel.add(okButton);
            }
            buttonPanel.add(skipButton);
            buttonPanel.add(cancelButton);
            southPanel.add(buttonPanel, BorderLayout.CENTER);
        }
    }

    /**
     * The same lock is used on every call. An interrupt returns as if the user had answered, with
     * no flag set.
     */
    public void waitForUserInput() {
        if (frame instanceof JFrame) {
            synchronized (lock) {
                try {
                    while (!userResponded) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
                userResponded = false;
            }
        }
    }
    
    /**
     * Private object that acts as a lock.
     */
    private class PromptLock {

        public PromptLock() {
            
        }
    }

    public void display() {
        frame.pack();
        frame.setVisible(true);
    }

    public void hide() {
        frame.setVisible(false);
    }
    
    public boolean isPromptSubmitted() {
        return promptSubmitted;
    }
    
    public boolean isPromptCancelled() {
        return promptCancelled;
    }

    public boolean isPromptSkipped() {
        return promptSkipped;
    }
    
    public Object getPromptValue(Prompt prompt) {
        Object inputValue = null;
        // Skip, Cancel or a window close leaves promptSubmitted false, so every value reads as
        // null. For radio prompts the value comes from the prompt's own button group held in
        // promptMap.
        if (promptSubmitted) {
            // If user hits Ok then collect the inputs
            if (prompt.getType() == Prompt.TYPE_TEXT) {
                JTextField textField = (JTextField)promptMap.get(prompt);
                inputValue = textField.getText();
            } else if (prompt.getType() == Prompt.TYPE_MASKED) {
                JPasswordField passwordField = (JPasswordField)promptMap.get(prompt);
                inputValue = new String(passwordField.getPassword());
            } else if (prompt.getType() == Prompt.TYPE_SELECT) {
                inputValue =  ((JComboBox)promptMap.get(prompt)).getSelectedItem();
            } else if (prompt.getType() == Prompt.TYPE_RADIO) {
                ButtonGroup radioGroup = (ButtonGroup)promptMap.get(prompt);
                if (radioGroup.getSelection() != null) {
                    inputValue = radioGroup.getSelection().getActionCommand();
                }
            } else if (prompt.getType() == Prompt.TYPE_SUBMIT) {
                SubmitButtonActionListener submitButtonListener = (SubmitButtonActionListener)promptMap.get(prompt);
                inputValue = (String)submitButtonListener.getSelectedValue();
            } else if (prompt.getType() == Prompt.TYPE_TEXT_IMMUTABLE) {
                JLabel textField = (JLabel)promptMap.get(prompt);
                inputValue = (String)textField.getText();
            }
        }
        return inputValue;
    }

    /* This class listens for ActionEvents and sets booleans in the
     * SwingPromptUI accordingly. Also unlocks the lock when one of the
     * buttons is pushed.
     */
    private class ButtonActionListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            if (actionEvent.getSource() == okButton) {
                promptSubmitted = true;
            } 
            if (actionEvent.getSource() == skipButton) {
                promptSkipped = true;
            }
            if (actionEvent.getSource() == cancelButton) {
                promptCancelled = true;
            }
            if (frame instanceof JFrame) {
                synchronized (lock) {
                    userResponded = true;
                    lock.notify();
                }
            } else {
                ((JDialog)frame).setVisible(false);
            }
        }
    }

    private class SubmitButtonActionListener implements ActionListener {
        private String selectedValue = null;
        public void actionPerformed(ActionEvent actionEvent) {
            // Pressing any submit button counts as a submit, so getPromptValue also returns the
            // other prompts' inputs.
            promptSubmitted = true;
            JButton selectedButton = (JButton)actionEvent.getSource();
            selectedValue = selectedButton.getText();

            if (frame instanceof JFrame) {
                synchronized (lock) {
                    userResponded = true;
                    lock.notify();
                }
            } else {
                ((JDialog)frame).setVisible(false);
            }
        }
        public Object getSelectedValue() {
            return selectedValue;
        }
    }
    
    private class PromptWindowListener extends WindowAdapter {
        /*
         * (non-Javadoc)
         * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
         */
        public void windowClosing(WindowEvent event) {
            // Wakes the waiting caller without setting any flag, so all three status methods
            // report false. A closed JDialog is hidden by Swing's default close operation, which
            // also ends its modal block.
            if (frame instanceof JFrame) {
                synchronized (lock) {
                    userResponded = true;
                    lock.notify();
                }                
            } 
        }
        /*
         * (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowActivated(java.awt.event.WindowEvent)
         */
        public void windowActivated(WindowEvent event) {
            Iterator iter = focusedComponents.iterator();
            // With several submit prompts, each one's highlighted button is asked for focus, in
            // the order they were added.
            while (iter.hasNext()) {
                JComponent component = (JComponent)iter.next();
                component.requestFocus();
            }
        }
    }
 
    /*
     * Create the input or display component for a prompt.
     */
    protected Object createComponent(Prompt prompt) {
        if (log.isDebugEnabled()) {
           log.debug("In createComponent() for prompt=" + prompt);
        }
        JComponent promptComponent = null;
        int type = prompt.getType();
        Object defaultValue = prompt.getDefaultValue();
        Object modelDefaultValue = prompt.getModelDefaultValue();
        
        // Initialize empty entities of respective class objects
        if (defaultValue == null) {
            defaultValue = initToEmpty(defaultValue,type);
        }
        if (modelDefaultValue == null) {
            modelDefaultValue = initToEmpty(modelDefaultValue,type);
        }
        // Single-line text field
        if ((type == Prompt.TYPE_TEXT) && (defaultValue instanceof String)) {
            JTextField textField = new JTextField((String)defaultValue, 20 /*Chars in one line*/);
            promptComponent = textField;
            promptMap.put(prompt, promptComponent);
        } else if ((type == Prompt.TYPE_MASKED) && (defaultValue instanceof String)) {
            JPasswordField passwordField = new JPasswordField((String)defaultValue, 20 /*Chars in one line*/);
            promptComponent = passwordField;
            promptMap.put(prompt, promptComponent);
        } else if ((type == Prompt.TYPE_SELECT) && (modelDefaultValue instanceof List)) {
            // Combo box
            JComboBox comboBox = new JComboBox();
            
            int index = 0;
            Iterator iter = ((List)modelDefaultValue).iterator();
            while (iter.hasNext()) {
                // Choices must be Strings. If none equals the default, the combo box keeps the
                // first item added as its selection.
                String value = (String)iter.next();
                comboBox.addItem(value);
                
                /**
                 *  Select the default value in the combo box
                 */
                if (value.equals(defaultValue)) {
                    comboBox.setSelectedItem(value);
                }
                index++;
            }
            promptComponent = comboBox;
            promptMap.put(prompt, promptComponent);
        } else if ((type == Prompt.TYPE_RADIO) && (modelDefaultValue instanceof List)) {
        	List radioList = (List)modelDefaultValue;

            // Add radio buttons on a panel
            JPanel panel = new JPanel(new GridLayout(0, 1));
            ButtonGroup group = new ButtonGroup();
            
            Iterator iter = radioList.iterator();
            while (iter.hasNext()) {
                // Select default value
                String buttonText = (String)iter.next();
                boolean selected = false;
                if (buttonText.equals(defaultValue)) {
                    selected = true;
                }
                JRadioButton option = new JRadioButton(buttonText, selected);
                option.setActionCommand(buttonText);
                group.add(option);
                
                panel.add(option); 
            }

            JScrollPane pane = new JScrollPane(panel);
            pane.setBorder(BorderFactory.createEmptyBorder());
            promptComponent = pane;
            // The map holds this prompt's ButtonGroup here, not the scroll pane that is displayed.
            promptMap.put(prompt, group);
        } else if ((type == Prompt.TYPE_SUBMIT) && (modelDefaultValue instanceof List)) {
            // Add submit buttons on a panel
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // One listener shared by all submit buttons
            SubmitButtonActionListener submitButtonListener = new SubmitButtonActionListener();
            Iterator iter = ((List)modelDefaultValue).iterator();
            int count = 0;
            while (iter.hasNext()) {
                String value = (String)iter.next();
                JButton option = new JButton(value);
                enterPressesWhenFocused(option);
                option.addActionListener(submitButtonListener);
                panel.add(option);
                // The first button is always made the default, then the matching default overrides
                // it. For choices [Yes, No] with default "No", No ends up as the default button,
                // and both are queued for focus.
                if (value.equals(defaultValue) || (count == 0)) {
                    /**
                     *  Highlight either the default, or the first button on the panel.
                     */
                    if (frame instanceof JDialog) {
                        ((JDialog)frame).getRootPane().setDefaultButton(option);
                    } else {
                        ((JFrame)this.frame).getRootPane().setDefaultButton(option);
                    }
					focusedComponents.add(option);
                }
				// At most four buttons are shown; choices after the fourth are dropped.
				if (++count == MAX_SUBMIT_BUTTONS) {
					break;
				}
            }
            promptComponent = panel;
            // The map holds the listener, which remembers the text of the pressed button as this
            // prompt's value.
            promptMap.put(prompt, submitButtonListener);
            hasInputButtons = true;
            
        } else if (type == Prompt.TYPE_TEXT_IMMUTABLE) {
        	// The value read back is this label's text, which is the wrapped form when the default
        	// is longer than 80 characters.
        	String lbl = defaultValue.toString();
        	if (defaultValue.toString().length() > PROMPT_LABEL_MAX_LENGTH) {
        		lbl = MultiLineLabelWrap.wrapString(defaultValue.toString(), PROMPT_LABEL_MAX_LENGTH);
        	}
            JLabel textField = new JLabel(lbl);
            promptComponent = textField;
            promptMap.put(prompt, promptComponent);
        }
        return promptComponent;
    }

    private Object initToEmpty(Object value, int type) {
        // Other types leave the value null.
        if ((type == Prompt.TYPE_TEXT) || (type == Prompt.TYPE_MASKED) || (type == Prompt.TYPE_TEXT_IMMUTABLE)) {
            value = new String();
        } else if ((type == Prompt.TYPE_SELECT) || (type == Prompt.TYPE_RADIO) || (type == Prompt.TYPE_SUBMIT)) {
            value = new ArrayList();
        }
        return value;
    }
    
    // Utility method for Grid Bag
    private static void constrain(Container target, JComponent component, 
            int gridx, int gridy, int gridwidth, int gridheight, 
            double weightx, double weighty, int anchor, int fill, Insets insets, 
            int ipadx, int ipady) {

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.insets = insets;
        c.ipadx = ipadx;
        c.ipady = ipady;
        
        target.add(component, c);
    }

	/**
	 * This function registers key press event actions to a JButton so that pressing
	 * the enter key while the button is focused activates it, the same way the
	 * space key does.
	 */
	public static void enterPressesWhenFocused(JButton button) {
		// Reuses the button's own Space press and release actions for Enter. Both are needed,
		// since press arms the button and release fires it.
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
	}

    /**
     * Load an image from the resource files
     */
    public ImageIcon loadFromResource(String name, Class cl) {
        name = name.trim();
        ImageIcon image = null;
        byte[] byteArray = ResourceFileUtilities.getByteArrayFromResourceFile(cl, name);
        // Returns null when the resource cannot be read; the constructor then keeps the default
        // icon.
        if (byteArray != null) {
            image = new ImageIcon(byteArray);
        }
        return image;
    }
    
    /** Logger */
    private static Log log = Log.getLog(SwingPromptUI.class);
    
    /**
     * Swing Main prompt UI.
     * @param args The command line arguments.
     */
    public static void main(String[] args) throws ServerDiscoveryPromptException {
        // Testing
        InstrumentationExecutive.setClientDiscovery();
        Prompt[] promptArray = new Prompt[2];

        // Add Text prompt
        promptArray[0] = new Prompt(null, null, Prompt.TYPE_TEXT,
                "Text Prompt", "default text");
        // Add Masked prompt
        promptArray[1] = new Prompt(null, null, Prompt.TYPE_MASKED,
                "Masked Prompt", "default masked");

        SwingPromptUI sui = new SwingPromptUI("test", promptArray.length, Locale.getDefault());
        sui.addPrompts(promptArray);
        sui.addInputButtons();
        sui.display();
        sui.waitForUserInput();
        System.exit(0);
    }
}
