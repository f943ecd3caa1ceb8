import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/** LuxOutputStream does two things -- it prints messages to the console
 * and to a log.  This is important since the console isn't users.  Users will
 * only see the log, which is log.txt in the support folder.
 */

public class LuxOutputStream extends PrintStream {
    PrintStream stdout;
    /**
     * This is fixed when the class loads, from the support folder path at that time.
     */
    static String logFilename = LuxController.supportFolderPath() + "log.txt";

    /** Constructor - call it before any other output has happened. */
    public LuxOutputStream( PrintStream stdout ) throws FileNotFoundException
    {
        // FileOutputStream truncates any earlier log. Autoflush makes each println reach the file
        // at once.
        super( new BufferedOutputStream( new FileOutputStream( logFilename )), true );
        this.stdout = stdout;
    }

    /** overrides PrintStream - goes to super and stdout. */
    public void println( String x )
    {
        // Only the two println overloads echo to stdout. print and the other println forms go to
        // the log only.
        super.println( x );
        stdout.println( x );
    }

    /** overrides PrintStream - goes to super and stdout. */
    public void println( Object x )
    {
        super.println( x );
        stdout.println( x );
    }

    /** Gets the log, useful for showing when bugs occur. */
    public static String getLog()
    {
        return fileToString( logFilename );
    }

    /** Helper method for getLog, reads the whole file into a string. */
    public static String fileToString( String filename )
    {
        StringBuffer result = new StringBuffer();
        char[] buf = new char[512];

        FileReader in = null;
        try
        {
            in = new FileReader( filename );
            // read returns -1 at end of file, which ends the loop.
            for(int numRead = in.read( buf );
                numRead > 0;
                numRead = in.read( buf ))
            {
                result.append( String.valueOf( buf, 0, numRead ));
            }
        }
        catch( Throwable e )
        { System.out.println( "Error in fileToString("+filename+"): "+e ); }
        finally
        {
            if( in != null )
            {
                try { in.close(); }
                catch( IOException ignored ) { }
            }
        }

        return result.toString();
    }
}
