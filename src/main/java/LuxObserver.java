/** A LuxObserver gets messages when anything changes on the board
 * during a game of Lux (players taking countries, setting
 * armies on countries, etc.)
 */
public interface LuxObserver {
    /** Sets the owner of the given targetCountry to be the player whos
     * index is attackerPlayer. */
    public void setCountryOwner(int inTargetCountry, int inAttackerPlayer);
    
    /**
     * Gives the country index and its new army count.
     */
    public void setCountryArmies(int inCountry, int inNumArmies);

    public void gotoPlayer(int inPlayer);
    
    public void resetPlayer();
    
    public void gameOver(String title);
    
    public void selectCountry( int countryIndex );

    /**
     * Called with the index of the country the effect starts from.
     */
    public void explode(int sourceCountry);
}
