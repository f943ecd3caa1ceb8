/** Enumerates neighbouring countries.  It calls the "isAHit" function, which returns
* true if code should be counted and false if not.
*/
  public class NeiborEnumerator extends CountryEnumerator {
    Country base;  // The country whose neighbours count as hits; null accepts every country.
    
    public NeiborEnumerator(Country c) {  // 0: Constructs on one country's adjoining list.
      countries = c.getAdjoiningList();
      base = null;
      getNextReady();
    }
                        // 1: Constructs on a given array of countries.
    public NeiborEnumerator(Country c, Country[] countries) {
      this.countries = countries;
      base = c;
      getNextReady();
    }

    /**
     * code indexes countries to pick the base, so it must be within that array.
     */
    public NeiborEnumerator(int code, Country[] countries) {
      this.countries = countries;
      base = countries[code];
      getNextReady();
    }
                        // 2: Constructs from a currently-active enumerator.
    public NeiborEnumerator(Country c, CountryEnumerator chained) {
      this.countries = chained.countries;
      this.chained = chained;
      base = c;
      getNextReady();
    }

    public NeiborEnumerator(int code, CountryEnumerator chained) {
      this.countries = chained.countries;
      this.chained = chained;
      base = countries[code];
      getNextReady();
    }
    
    /**
     * A code counts when no base is set, or when base can go to the country at that index of
     * countries.
     */
    protected boolean isAHit(int code) {
      if (base == null)
        return true;
      if (base.canGoto(countries[code]))
        return true;
      else
        return false;
    }
    
  }
