package com.talsatro.trip.jtk;

public class ThesSpec
{
    /**
     * Has no public setter, so only this package or subclasses can set it. All other fields are
     * public and are not checked here.
     */
    protected String name;
    public String baf_file;			/* basic access file (BAF)          */
    public String bif_file;			/* basic index file (torg.001)      */
    public String vif_file;			/* variable length index file       */
    public String log_file;			/* logfile name                     */
    public String word_chars;			/* Index character set              */
    public String baffit_ase1;			/* ASE param 1                      */
    public String baffit_ase2;			/* ASE param 2                      */
    public boolean xml;				/* XML input                        */
    public boolean chi_words;			/* segmentation of CHI/JPN          */
    public boolean auto_reorg;			/* automatic reorganization         */
    public boolean audit;		                /* Log for audit purposes        */
    public boolean log_delete;			/* Log for delete and modify     */
    public String pid_field;			/* Physical ID field name           */
    public String char_set;			/* Character set                    */
    public String appl_id;			/* Application ID (ACCESS)       */
    public String output_format;			/* Displayed record format          */
    public String entry_form;			/* Form to enter terms              */
    public String rid_field;			/* Record ID field name             */
    public String counter_field;		/* Field with unique key counter    */
    public String char_folding;			/* ASCII->7 bit character folding    */
    public String base_desc;			/* Base description                 */
    public String submit_que;			/* Print queue for submit prints    */
    public int submit_opt;			/* Submit printer options           */
    public String submit_ase1;			/* Submit print priority            */
    public String submit_ase2;			/* Submit print format              */
    /**
     * Only this package and subclasses can create instances.
     */
    protected ThesSpec() { }
    public String getName() { return name; }
}
