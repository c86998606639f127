/*
 * Builds an AWT form from an array of Prompt objects, shows it, and blocks the calling thread
 * until the user presses OK, Skip, Cancel or a submit-type button, or closes the window. The one
 * Frame and the OK, Skip and Cancel buttons are made once in the constructor and reused by every
 * prompt call, which clears and rebuilds the frame's contents. Listeners running on the AWT event
 * thread set the outcome flags, then set answered under a shared lock and notify; prompt waits on
 * that lock and then reads values from the input components it mapped to each prompt. The result
 * is an array parallel to the prompts when submitted and an empty array otherwise, and
 * isDiscoveryCancelled, isComponentSkipped and isClusterCached report how the last call ended.
 */
package motive.ecosystem.instrumentation;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of the Prompt Handler interface. Creates a
 * equivalent user prompt for each prompt that was provided for
 * discovery.
 */
public class DefaultPromptHandler implements PromptHandler {

    /**
     * Single window shared by every prompt call; its contents are removed and rebuilt on each
     * call, and it is hidden, not disposed, afterwards.
     */
    private Frame frame;

    /**
     * Result of the most recent prompt call, replaced on each call.
     */
    private Object[] inputValues;

    /**
     * One listener serves OK, Skip and Cancel and tells them apart by the event source.
     */
    private ButtonActionListener buttonListener;

    /**
     * Apart from a submit-type button, only this button sets promptSubmitted, so only it makes
     * prompt() collect the entered values.
     */
    private Button okButton;

    /**
     * Sets componentSkipped; prompt() then returns an empty array because promptSubmitted stays
     * false.
     */
    private Button skipButton;

    /**
     * Sets discoveryCancelled; prompt() then returns an empty array because promptSubmitted stays
     * false.
     */
    private Button cancelButton;

    /**
     * Created only by a call with isClusterInstance true; it stays null until then, and
     * isClusterCached reads null as false.
     */
    private Checkbox cacheClusterInstance;

    /**
     * Private monitor that prompt() waits on and every listener notifies.
     */
    private PromptLock lock = new PromptLock();

    /**
     * Set under the lock by a listener before it notifies, so prompt() knows the wait is over.
     */
    private boolean answered;

    /**
     * Tells prompt() whether to collect the input values or return an empty array; reset to false
     * at the start of each call.
     */
    private boolean promptSubmitted;

    /**
     * Set by Cancel; reset to false at the start of each prompt call.
     */
    private boolean discoveryCancelled;

    /**
     * Set by Skip; reset to false at the start of each prompt call.
     */
    private boolean componentSkipped;

    /**
     * Creates the frame and the three buttons and wires all three buttons to one listener; no
     * buttons are added to the frame here, since each prompt call puts them on a new panel.
     */
    public DefaultPromptHandler() {
        frame = new Frame("Default Prompt");
        frame.addWindowListener(new PromptWindowListener());
        okButton = new Button("OK");
        skipButton = new Button("Skip Component");
        cancelButton = new Button("Cancel");
        cacheClusterInstance = null;
        buttonListener = new ButtonActionListener();
        okButton.addActionListener(buttonListener);
        skipButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
    }

    /**
     * Reports whether Cancel ended the most recent prompt call.
     */
    public boolean isDiscoveryCancelled() {
        return discoveryCancelled;
    }

    /**
     * Reports whether Skip ended the most recent prompt call.
     */
    public boolean isComponentSkipped() {
        return componentSkipped;
    }

    /**
     * True only if a cluster checkbox exists and is ticked.
     */
    public boolean isClusterCached() {
        if (cacheClusterInstance == null) {
            return false;
        } else {
            return cacheClusterInstance.getState();
        }
    }

    /**
     * Prompts with no cluster checkbox and no authentication-failure banner.
     */
    public Object[] prompt(Prompt[] prompts) {
        return prompt(prompts, false, false);
    }

    /**
     * Lays out an optional banner row, one row per prompt, an optional cluster checkbox row and a
     * button row, then shows the frame and blocks until a listener sets answered. It must be
     * called off the AWT event thread, because the listeners that end the wait run on that thread
     * and could not run while it is blocked.
     */
    public Object[] prompt(Prompt[] prompts, boolean isClusterInstance, boolean isReauthenticate) {

        // All outcome flags are reset so the previous call's answer cannot carry over; answered
        // must be false before the frame is shown, or the wait below would end at once.
        promptSubmitted = false;
        discoveryCancelled = false;
        componentSkipped = false;
        answered = false;

        // resize and center the frame
        frame.setSize(400, 75 * prompts.length + 100);
        // Centring uses the size set just above: 5 prompts give 400 by 475, so on a 1920 by 1080
        // screen the top-left corner lands at (760, 302) after integer division; pack() later
        // resizes the frame without moving that corner.
        Dimension dim = frame.getToolkit().getScreenSize();
        Rectangle abounds = frame.getBounds();
        frame.setLocation((dim.width - abounds.width) / 2,
                (dim.height - abounds.height) / 2);

        // set up some constraints for the gridbag layout
        int row = 0;
        int rowspacing = 5;
        int colspacing = 5;
        int margin = 7;
        // Insets run top, left, bottom, right: each cell gets 5 pixels above it, 7 from the
        // frame's left edge and 5 before the next column.
        Insets leftMargin = new Insets(rowspacing, margin, 0, colspacing);
        Insets rightMargin = new Insets(rowspacing, 0, 0, margin);

        // set the background color and layout
        Container content = frame;
        // The frame serves each call, so the last call's rows go first.
        content.removeAll();
        content.setBackground(Color.white);
        int size = (prompts.length * 2) + 3;
        if (isClusterInstance) {
            size++;
        }
        if (isReauthenticate) {
            size++;
        }
        // Labels go in grid column 1 and inputs in column 2; the row counter assigns each row in
        // turn.
        content.setLayout(new GridBagLayout());

        // The banner spans the whole first row, pushing every prompt down by one row.
        if (isReauthenticate) {
            Label authLabel = new Label("Authentication failed.  Please re-enter login information.");
            constrain(content, authLabel, 1, row, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, leftMargin, 0, 0);
            row++;
        }

        // prompt types: 0 text, 1 password, 2 radio, 3 select, 4 submit
        HashMap promptMap = new HashMap();
        // Each prompt gets a label, plus an input only when its type and the class of its default
        // value match one of the branches below; promptMap links the prompt to the object the
        // result step reads. A prompt whose default value has the wrong class gets a label only
        // and no map entry.
        for (Iterator it = Arrays.asList(prompts).iterator(); it.hasNext();) {
            Prompt prompt = (Prompt) it.next();
            // add the prompt
            Label promptLabel = new Label(
                    (String) prompt.getPrompt());
            constrain(content, promptLabel, 1, row, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    leftMargin, 0, 0);

            // add the input object, use default value
            int type = prompt.getType();
            Object defaultValue = prompt.getDefaultValue();
            // Text prompt: the default string becomes the field's initial text, and the field is
            // 20 columns wide.
            if (type == 0 &&
                    defaultValue instanceof String) {

                TextField textField = new TextField((String) defaultValue, 20);
                promptMap.put(prompt, textField);
                // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the input is the last
                // cell in its row.
                constrain(content, textField, 2, row, 0, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        leftMargin, 0, 0);

            } else if (type == 1 &&
                    defaultValue instanceof String) {

                TextField passwordField = new TextField((String) defaultValue, 20);
                // The echo character only hides what is displayed; getText still returns the typed
                // text.
                passwordField.setEchoChar('*');
                promptMap.put(prompt, passwordField);
                constrain(content, passwordField, 2, row, 0, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        leftMargin, 0, 0);

            } else if (type == 3 &&
                    defaultValue instanceof List) {

                // create the list box and add it to the panel
                java.awt.List comboBox = new java.awt.List(0, false);
                // Select prompt: each option string becomes one item in a single-selection list,
                // with nothing preselected.
                for (Iterator iter = ((List) defaultValue).iterator(); iter.hasNext();) {
                    comboBox.add((String) iter.next());
                }
                promptMap.put(prompt, comboBox);
                constrain(content, comboBox, 2, row, 0, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        leftMargin, 0, 0);

            } else if (type == 2 &&
                    defaultValue instanceof List) {

                // add each of the options as a checkbox to the panel
                CheckboxGroup group = new CheckboxGroup();
                Panel panel = new Panel();
                // Radio prompt: checkboxes in one CheckboxGroup act as radio buttons, none
                // selected at first; the group rather than the panel is mapped, so the result step
                // can ask it for the selected box.
                for (Iterator iter = ((List) defaultValue).iterator(); iter.hasNext();) {
                    Checkbox option = new Checkbox((String) iter.next(),
                            false, group);
                    panel.add(option);
                }
                promptMap.put(prompt, group);
                constrain(content, panel, 2, row, 0, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        leftMargin, 0, 0);

            } else if (type == 4 &&
                    defaultValue instanceof List) {

                // add each of the options as a button to the panel
                Panel panel = new Panel();
                // Each submit prompt gets its own listener, shared by its buttons, which records
                // the pressed label and ends the wait without OK.
                SubmitButtonActionListener submitButtonListener = new SubmitButtonActionListener();
                for (Iterator iter = ((List) defaultValue).iterator(); iter.hasNext();) {
                    Button option = new Button((String) iter.next());
                    option.addActionListener(submitButtonListener);
                    panel.add(option);
                }
                promptMap.put(prompt, submitButtonListener);
                constrain(content, panel, 2, row, 0, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        leftMargin, 0, 0);
            }
            // The row advances for every prompt, including those that received no input.
            row++;
        }

        // if this is a cluster, add the cache cluster instance checkbox
        if (isClusterInstance) {
            // A fresh, unticked checkbox replaces any left from an earlier call.
            cacheClusterInstance = new Checkbox(
                    "Use these prompt values for other instances of a cluster");
            content.add(cacheClusterInstance);
            constrain(content, cacheClusterInstance, 1, row, GridBagConstraints.REMAINDER, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, leftMargin, 0, 0);
            row++;
        }

        // add the buttons to the form
        Panel buttonPanel = new Panel();
        // The panel is rebuilt on each call and takes the same three buttons, aligned to the
        // right.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(skipButton);
        buttonPanel.add(cancelButton);
        // Weights of 1 give this last row the spare space, and the south-east anchor keeps the
        // buttons at the bottom right.
        constrain(content, buttonPanel, 1, row, GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, leftMargin, 0, 0);
        row++;

        // pack and display the frame
        frame.pack();
        // Showing a Frame does not block, so the wait below is what makes prompt() return only
        // after an answer.
        frame.setVisible(true);

        // wait for the user input
        synchronized (lock) {
            try {
                // The loop ignores spurious wake-ups: only answered, set under this lock, ends the
                // wait. An interrupt also ends it, after which promptSubmitted decides the result
                // as usual.
                while (!answered) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }

        // build the return object array
        if (promptSubmitted) {
            // Slot i belongs to prompts[i]; a prompt without an input or without a selection
            // leaves null. For example, if main's five prompts are submitted with OK and nothing
            // is chosen, slots 2, 3 and 4 stay null.
            inputValues = new Object[prompts.length];
            int i = 0;
            for (Iterator it = Arrays.asList(prompts).iterator(); it.hasNext();) {
                Prompt prompt = (Prompt) it.next();

                // get value from a text field
                if (!promptMap.containsKey(prompt)) {
                    // No input was built for this prompt, so its slot stays null.
                } else if (prompt.getType() == 0) {
                    TextField textField = (TextField) promptMap.get(prompt);
                    inputValues[i] = textField.getText();

                    // get value from a password field
                } else if (prompt.getType() == 1) {
                    TextField passwordField = (TextField) promptMap.get(prompt);
                    inputValues[i] = new String(passwordField.getText());

                    // get selected value from a select box
                } else if (prompt.getType() == 3) {
                    java.awt.List comboBox = (java.awt.List) promptMap.get(prompt);
                    // getSelectedItem gives null when no list item is selected.
                    inputValues[i] = comboBox.getSelectedItem();

                    // get selected value from a radio box
                } else if (prompt.getType() == 2) {
                    CheckboxGroup group = (CheckboxGroup) promptMap.get(prompt);
                    Checkbox button = group.getSelectedCheckbox();
                    // With no radio button chosen the slot stays null.
                    if (button != null) {
                        inputValues[i] = button.getLabel();
                    }

                    // get the label of the pressed submit button
                } else if (prompt.getType() == 4) {
                    SubmitButtonActionListener submitButtonListener = (SubmitButtonActionListener) promptMap.get(prompt);
                    // Null unless one of this prompt's own buttons ended the wait.
                    inputValues[i] = (String) submitButtonListener.getSelectedValue();
                }

                // The index advances for every prompt, including unmapped ones, which keeps slots
                // aligned with the prompts.
                i++;
            }
        } else {
            // Skip, Cancel and closing the window all give an empty array; closing leaves all
            // three flags false, so callers tell the cases apart by the flags.
            inputValues = new Object[]{};
        }

        // Hidden rather than disposed, so the next call reuses the same frame.
        frame.setVisible(false);
        return inputValues;
    }

    /**
     * Empty class whose instances serve only as the wait and notify monitor.
     */
    private class PromptLock {
    }

    /**
     * Closing the window ends the wait without setting any outcome flag.
     */
    private class PromptWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }
    }

    /**
     * The matching flag is set before the lock is taken, so prompt() sees it once it wakes.
     */
    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            if (actionEvent.getSource() == okButton) {
                promptSubmitted = true;
            }
            if (actionEvent.getSource() == skipButton) {
                componentSkipped = true;
            }
            if (actionEvent.getSource() == cancelButton) {
                discoveryCancelled = true;
            }
            // answered is set and notify is called while holding the lock, so prompt() cannot miss
            // the signal between its check of answered and its wait.
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }
    }

    /**
     * Ends the wait as a submission and keeps the label of the pressed button for the result step.
     */
    private class SubmitButtonActionListener implements ActionListener {

        /**
         * Null until one of this prompt's buttons is pressed; a later press overwrites it.
         */
        private String selectedValue = null;

        public void actionPerformed(ActionEvent actionEvent) {
            promptSubmitted = true;
            Button selectedButton = (Button) actionEvent.getSource();
            selectedValue = selectedButton.getLabel();
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }

        public Object getSelectedValue() {
            return selectedValue;
        }
    }

    /**
     * Builds a new GridBagConstraints for each component, so no setting carries over from one cell
     * to the next, and adds the component with it.
     */
    private static void constrain(Container target, Component component,
                                  int gridx, int gridy, int gridwidth, int gridheight,
                                  double weightx, double weighty, int anchor, int fill,
                                  Insets insets, int ipadx, int ipady) {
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
     * Manual demo: shows one prompt of each type with the cluster checkbox and the authentication
     * banner, then prints the returned values and the three flags.
     */
    public static void main(String[] args) {
        DefaultPromptHandler prompt = new DefaultPromptHandler();
        // Prompts use the type codes 0, 1, 3, 2 and 4, so each input branch is exercised once.
        Prompt[] promptArray = new Prompt[5];
        promptArray[0] = new Prompt(0, "Text Prompt", "default text");
        promptArray[1] = new Prompt(1, "Masked Prompt", "default masked");
        java.util.List selectOptions = new ArrayList();
        selectOptions.add("select1");
        selectOptions.add("select2");
        selectOptions.add("select3");
        promptArray[2] = new Prompt(3, "Select Prompt", selectOptions);
        java.util.List radioOptions = new ArrayList();
        radioOptions.add("radio1");
        radioOptions.add("radio2");
        radioOptions.add("radio3");
        promptArray[3] = new Prompt(2, "Radio Prompt", radioOptions);
        java.util.List submitOptions = new ArrayList();
        submitOptions.add("submit1");
        submitOptions.add("submit2");
        submitOptions.add("submit3");
        promptArray[4] = new Prompt(4, "Submit Prompt", submitOptions);
        // Blocks until the user answers or closes the window.
        Object[] returnValues = prompt.prompt(promptArray, true, true);
        for (int i = 0; i < returnValues.length; i++) {
            System.out.println("Return Value: " + returnValues[i]);
        }
        System.out.println("Discovery Cancelled: " + prompt.isDiscoveryCancelled());
        System.out.println("Component Skipped: " + prompt.isComponentSkipped());
        System.out.println("Cluster Instance Cached: " + prompt.isClusterCached());
        // Needed to end the JVM, because the hidden frame remains displayable and keeps the AWT
        // threads running.
        System.exit(0);
    }
}
