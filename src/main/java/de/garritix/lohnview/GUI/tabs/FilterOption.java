/*
 * Lists the filter choices for hiding originals or copies, each with a German display label, and
 * maps between options and labels.
 */
package de.garritix.lohnview.GUI.tabs;

public enum FilterOption
{
    KEIN_FILTER("Kein Filter"),
    KEINE_ORIGINALE("Originale ausblenden"),
    KEINE_KOPIEN("Kopien ausblenden");

    private String filterBezeichnung;

    FilterOption(String bezeichnung)
    {
        this.filterBezeichnung = bezeichnung;
    }
    
    public String getFilterBezeichnung()
    {
        return filterBezeichnung;
    }
    
    /**
     * Returns null when no label matches exactly; the comparison is case-sensitive.
     */
    public static FilterOption fromBezeichnung(String bezeichnung)
    {
        for(FilterOption filterOption : values())
        {
            if(filterOption.filterBezeichnung.equals(bezeichnung))
            {
                return filterOption;
            }
        }
        
        return null;
    }
    
    /**
     * Labels come out in declaration order, so index 0 is Kein Filter and each array index matches
     * the one from values().
     */
    public static String[] getValuesAsStringList()
    {
        String[] filterBezeichnungen = new String[values().length];
        
        for(int i = 0; i < values().length; i++)
        {
            FilterOption filterOption = values()[i];
            filterBezeichnungen[i] = filterOption.filterBezeichnung;
        }
        
        return filterBezeichnungen;
    }
}
