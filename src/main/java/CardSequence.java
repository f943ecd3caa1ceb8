/**
 * Produces the army value of the next traded card set for one of seven schedules chosen by index,
 * matching the strings in sequences. The constructor calls reset, which seeds the first value, and
 * each incrementCardSetValue call advances to the next. Any other index prints an error and always
 * yields 5.
 */
public class CardSequence {

    /**
     * Labels indexed the same way as the cardSequence values handled in incrementCardSetValue.
     */
    public static String[] sequences = {"5, 5, 5...",
                                        "4, 5, 6...",
                                        "4, 6, 8...",
                                        "4, 4, 6, 6, 6, 8, 8, 8, 8, 10...",
                                        "4, 6, 8, 10, 15, 20...",
                                        "5, 10, 15...",
                                        "4, 6, 8, 10, 15, 20, 25, 10, 10, 10..."};
    
    private int cardSequence;
    private int nextCardSetValue;
    private boolean cardPeakReached;
    /**
     * Calls made since the value last rose; only sequence 3 reads it.
     */
    private int incCounter;
    
    public CardSequence(int seqNumber) {
        cardSequence = seqNumber;
        reset();
    }
    
    /**
     * -1 marks "no value yet", so the increment below produces the first value of the sequence.
     */
    void reset() {
        nextCardSetValue = -1;
        incCounter = 0;
        cardPeakReached = false;
        incrementCardSetValue();
    }
    
    int getNextCardSetValue() {
        return nextCardSetValue;
    }
    
    void incrementCardSetValue() {
        if (cardSequence == 0) {
            // 5, 5, 5...
            nextCardSetValue = 5;
        } else if (cardSequence == 1) {
            // 4, 5, 6...
            if (nextCardSetValue == -1)
                nextCardSetValue = 4;
            else 
                nextCardSetValue++;
        } else if (cardSequence == 2) {
            // 4, 6, 8...
            if (nextCardSetValue == -1)
                nextCardSetValue = 4;
            else 
                nextCardSetValue+=2;
        } else if (cardSequence == 3) {
            // 4, 4, 6, 6, 6, 8, 8, 8, 8, 10...
            if (nextCardSetValue == -1)
                nextCardSetValue = 4;
            // Value v repeats v/2 times. From reset, the value is 4 with counter 0, then 4 with
            // counter 1; at counter 2 it becomes 6 and the counter restarts, so it goes 4, 4, 6,
            // 6, 6, 8.
            if (nextCardSetValue == incCounter*2) {
                nextCardSetValue += 2;
                incCounter = 0;
            }
        } else if (cardSequence == 4) {
            // 4, 6, 8, 10, 15, 20...
            if (nextCardSetValue == -1)
                nextCardSetValue = 4;
            else if (nextCardSetValue < 10)
                nextCardSetValue += 2;
            else 
                nextCardSetValue += 5;
        } else if (cardSequence == 5) {
            // 5, 10, 15...
            if (nextCardSetValue == -1)
                nextCardSetValue = 5;
            else
                nextCardSetValue += 5;
        } else if (cardSequence == 6) {
            // 4, 6, 8, 10, 15, 20, 25, 10, 10, 10...
            if (cardPeakReached)
                nextCardSetValue = 10;
            else {
                // Steps like sequence 4 until the peak.
                if (nextCardSetValue == -1)
                    nextCardSetValue = 4;
                else if (nextCardSetValue < 10)
                    nextCardSetValue += 2;
                else 
                    nextCardSetValue += 5;
            }
            // The first value above 24 is 25; it is still returned once, and every later call
            // gives 10.
            if (nextCardSetValue > 24)
                cardPeakReached = true;
        } else {
            System.out.println("ERROR in LuxWorld.incrementCardSetValue() -> no such cardSequence. using 5,5,5...     23111002");
            nextCardSetValue = 5;
        }
        // Counted for every sequence, though only sequence 3 uses it.
        incCounter++;
    }

}
