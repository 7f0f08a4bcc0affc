package com.talsatro.trip.jtk;

/**
 * The Interface ThesTerm represents one record in thesaurus.
 */
public interface ThesTerm extends Term {

    /**
     * Gets the term description.
     *
     * @return Description of thesaurus term
     */
    public String getTermDescription();

    /**
     * Gets the narrower terms.
     *
     * @return Array of narrower terms
     */
    public String[] getNarrowerTerms();

    /**
     * Gets the broader terms.
     *
     * @return Array of broader terms
     */
    public String[] getBroaderTerms();

    /**
     * Gets the related terms.
     *
     * @return Array of related terms
     */
    public String[] getRelatedTerms();

    /**
     * Gets the synonym terms.
     *
     * @return Array of synonyms
     */
    public String[] getSynonymTerms();

    /**
     * Gets the term level.
     *
     * @return Level of term
     */
    public int getTermLevel();

}
