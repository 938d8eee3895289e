/*
 * Runs the install step behind this panel. PanelAction asks the server through ConnectionToServer
 * whether it is running and offers to stop it, then hands the work to a SwingWorker. The worker
 * copies the JRE when the install settings ask for it, then walks the selected options in order:
 * application folders are copied, discs go to DiscsInstaller, and clients are installed through
 * external commands. When the worker ends, done re-enables the buttons and sends a start request.
 * Each file or folder copied advances the progress bar through one shared counter.
 */
package galdania;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class InstallingPanel extends JPanel implements IPanelAction
{
    JLabel installingLab;
    JProgressBar progressBar;
    GaldaNia galdaNia;
    ArrayList<ListObject> selectedOptions;
    /**
     * Counted up by every copyFolder call on this panel and never reset, so it keeps rising across
     * the JRE copy and all application folders.
     */
    int progress=0;
    
    /**
     * Being static, it holds the examenServer/products node set by whichever panel was built last.
     */
    public static Preferences prefs;
    private XmlPrefs xmlPrefs;
    /**
     * Reply to the login in PanelAction; the Task gets a copy and passes it to each
     * DiscsInstaller.
     */
    private String serverAnswer;
    
    public InstallingPanel(GaldaNia galdaNia)
    {
        installingLab = new JLabel("Установка");
        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        
        this.add(Box.createVerticalStrut(10));
        this.add(installingLab);
        this.add(Box.createVerticalStrut(10));
        
        progressBar = new JProgressBar();
        // An empty 10-pixel margin on the left and right sits outside a 1-pixel black line, so the
        // bar is inset from the panel edges.
        progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,10,0,10),BorderFactory.createLineBorder(Color.BLACK,1)));        
        progressBar.setValue(0);
        
        this.add(progressBar);
        
        this.galdaNia = galdaNia;
        // Read once here, so galdaNia.xmlPrefs must already be set when this panel is built; the
        // worker reads it later to decide on the JRE copy.
        xmlPrefs = galdaNia.xmlPrefs;
        prefs = Preferences.userRoot().node("examenServer").node("products");
    }
    
    /**
     * Returns 0 when the user declines to stop a running server, and no install starts. Otherwise
     * it starts the background install and returns 1 at once, before any copying is done.
     */
    public int PanelAction()
    {
        // The path gets a trailing separator. Any reply other than the text "null", in any case,
        // is taken to mean the server is running and must be stopped first.
        serverAnswer = ConnectionToServer.connect(galdaNia.getInstallPath()+System.getProperty("file.separator")).loginToServer();
        if(!serverAnswer.equalsIgnoreCase("null"))//stop the server
        {
            int choice = JOptionPane.showConfirmDialog(galdaNia,"Перед установкой " +
                    "учебных материалов необходимо остановить СЕРВЕР.\n"+
                    "Остановить?","",JOptionPane.YES_NO_OPTION);
            // Closing the dialog counts as a refusal just like NO.
            if(choice==JOptionPane.NO_OPTION||choice==JOptionPane.CLOSED_OPTION)
            {
                return 0;
            }
            if(choice==JOptionPane.YES_OPTION)
            {
                // The install starts right after this request; the request's result is not
                // checked.
                ConnectionToServer.connect(galdaNia.getInstallPath()+File.separator).sendRequest("{\"request\":\"installerStopRequest\"}");
            }
        }
        startInstall();        
        return 1;
    }
    /**
     * Each call builds a new Task, since a SwingWorker runs only once. The reply is copied into
     * the task before execute, so the worker reads the value from this action.
     */
    private void startInstall()
    {
         Task task = new Task();
         task.serverAnswer = serverAnswer;
         task.execute();
    }
    class Task extends SwingWorker<Void, Void> {
        String chapter;
        public String serverAnswer;
        /*
         * Main task. Executed in background thread.
        */
        @Override
        protected Void doInBackground()
        {
            try
            {
                // Next and Close stay disabled for the whole install; done turns both back on.
                galdaNia.toggleNextButton(false);
                galdaNia.toggleCloseButton(false);
                String installPath = galdaNia.getInstallPath();
                // Stored on the panel, so it holds the selection read at the start of this run.
                selectedOptions = galdaNia.getSelectedOptions();
                //copy jre
                if(xmlPrefs.getInstallPrefAsBoolean("copyJre")) copyJre("jre",installPath+File.separator+"jre");
                // An IOException while copying an application folder is shown and the loop moves
                // on. Any other exception, such as a missing installer folder in the client
                // branch, is shown and ends the remaining options through the outer catch.
                for(int i=0;i<selectedOptions.size();i++)
                {
                    ListObject listObject = selectedOptions.get(i);
                    String sourceDir = listObject.getSourceDir();
                    String optionType = listObject.getType();
                    // The three type checks are separate ifs, compared case-sensitively; an option
                    // whose type matches none of them is skipped without notice.
                    if (optionType.equals("application"))
                    {
                        File from = new File(sourceDir);
                        // The destination mirrors the source's relative path under the install
                        // folder: sourceDir "Teacher" with installPath "/opt/srv" copies ./Teacher
                        // to /opt/srv/Teacher.
                        File to = new File(installPath+File.separator+sourceDir);
                        try 
                        {
                            // mkdirs also creates missing parents, which copyFolder does not do,
                            // because it calls mkdir for one level only.
                            if(!to.exists()) to.mkdirs();
                            copyFolder(from, to);
                        } 
                        catch (IOException ex) 
                        {
                            Logger.getLogger(InstallingPanel.class.getName()).log(Level.SEVERE, null, ex);
                            JOptionPane.showMessageDialog(InstallingPanel.this, "Ошибка установки:\n" + ex, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    if (optionType.equals("disc"))
                    {
                        DiscsInstaller discInstaller = new DiscsInstaller(sourceDir,installPath,InstallingPanel.this,serverAnswer);
                        // installDisc runs on this worker thread, so the loop goes on to the next
                        // option only after it returns.
                        discInstaller.installDisc();                        
                    }
                    if(optionType.equals("client"))
                    {
                        // The source folder name doubles as the client name: it names the app to
                        // uninstall, the install subfolder and the package file.
                        String clientName = listObject.getSourceDir();
                        String sep = File.separator;
                        String OS = galdaNia.getOsType();
                        String dir = System.getProperty("user.dir");
                        // Only "win" and "nix" do anything here; any other OS value installs
                        // nothing for a client.
                        if(OS.equals("win"))
                        {
                            // Index 0 of listFiles is used and File gives no order, so this folder
                            // should hold exactly one file.
                            String arhFile = new File(String.format("arh%sarh_%s",sep,OS)).listFiles()[0].getName();
                            // Passed as one string, so exec splits it on whitespace. With sep "\",
                            // OS "win", tool file "x.exe" and client "Teacher", the command is
                            // arh\arh_win\x.exe -uninstallAppSilent Teacher, relative to the
                            // working directory.
                            exec(String.format("arh%sarh_%s%s%s -uninstallAppSilent %s",sep,OS,sep,arhFile,clientName));
                            String airFile = new File(String.format("AirInstaller%s%s",sep,OS)).listFiles()[0].getName();
                            // With installPath "C:\Srv" and client "Teacher", the location is
                            // C:\Srv\Teacher. Since OS is "win" in this branch, the package path
                            // is Teacher\Teacher.air.
                            exec(String.format("\"AirInstaller%s%s%s%s\" -silent -desktopShortcut -programMenu -location \"%s%s%s\" \"%s%s%s\"",
                                sep,
                                OS,sep,
                                airFile,
                                installPath,sep,
                                clientName,
                                sourceDir,sep,
                                (OS.equals("nix")?OS+sep+clientName+".air":clientName+".air")));
                        }
                        if(OS.equals("nix"))
                        {
                            // Sets the execute permission first, so the next call can run the tool
                            // through sudo.
                            exec("sudo chmod +x arh"+sep+"arh_nix"+sep+"arh");
                            // The argument form skips whitespace splitting, so each part reaches
                            // the process exactly as written.
                            exec("sudo","./"+"arh"+sep+"arh_nix"+sep+"arh","-uninstallAppSilent",clientName);
                            //install AIR
                            exec("sudo chmod +x AirInstaller"+sep+"nix"+sep+"AdobeAIRInstaller.bin");
                            // The package is read from clientName/nix/clientName.air under the
                            // working directory, for example Teacher/nix/Teacher.air, and
                            // installed to installPath/Teacher.
                            exec("sudo","./AirInstaller"+sep+"nix"+sep+"AdobeAIRInstaller.bin","-silent","-desktopShortcut","-programMenu","-location",
                                installPath+sep+clientName,clientName+sep+"nix"+sep+clientName+".air");
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                Logger.getLogger(InstallingPanel.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(InstallingPanel.this, "Ошибка установки:\n" + ex, "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
            return null;
        }

        /**
         * Runs on the event thread after doInBackground returns, including after a shown failure.
         * The start request is therefore sent whether or not the install succeeded, and whether or
         * not the server was stopped.
         */
        @Override
        protected void done()
        {            
            galdaNia.toggleNextButton(true);
            galdaNia.setNextButtonLabel("готово");
            //start the server again after installing
            ConnectionToServer.connect(galdaNia.getInstallPath()+File.separator).sendRequest("{\"request\":\"installerStartRequest\"}");
            galdaNia.toggleCloseButton(true);
        }
    }
    /**
     * The source is the jre folder under the working directory. A failure here is only logged: no
     * dialog is shown and the options are still installed.
     */
    private void copyJre(String from, String to)
    {
        try 
        {
            copyFolder(from, to);
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(InstallingPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Sets the bar directly. The next copyFolder step overwrites it with its own counter, so the
     * two can move the bar back and forth.
     */
    public void setProgress(int val)
    {
        progressBar.setValue(val);
    }
    public void setInstallLab(String val)
    {
        installingLab.setText(val);
    }
    public static void main(String[] args)
    {
        exec("d:\\Downloads\\arh\\arh_win\\arh.exe -uninstallAppSilent ExamenNetTeacher");
        exec("\"d:\\Other\\NetBeans 7.3.1\\Projects\\ProductInstalller\\AirInstaller\\win\\AdobeAIRInstaller.exe\" -silent -desktopShortcut -programMenu -location \"d:\\СЕРВЕР\\ExamenNetTeacher\" \"d:\\Other\\NetBeans 7.3.1\\Projects\\ProductInstalller\\ExamenNetTeacher\\ExamenNetTeacher.air\"");
    }
    /**
     * Returns the process exit code, or -1 if the command could not start or the wait was
     * interrupted. A single string is split on whitespace, as Runtime.exec(String) does; several
     * are taken as the argument list. The output is discarded, so the tool never blocks on a full
     * pipe.
     */
    public static int exec (String... command)//run an external command and wait for its exit code
    {
        // Stays -1 unless waitFor returns, so start failures and interrupts both report -1.
        int result =-1;
        try
        {
            Process process = new ProcessBuilder(command.length==1 ? command[0].split("\\s+") : command)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Blocks the calling thread until the process ends; in Task this is the worker thread,
            // not the event thread.
            result = process.waitFor();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException ex) 
        {
            Logger.getLogger(InstallingPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }    
    /**
     * Returns standard output in slot 0 and standard error in slot 1. A slot stays null if the
     * command fails to start or reading throws. Runtime.exec(String) splits the command on
     * whitespace, and bytes are decoded with the platform default charset. The exit code is not
     * waited for.
     */
    public static String[] execWithOutput (String command)
    {
        String[] output = new String[2];
        try
	{
            Runtime runTime = Runtime.getRuntime();
            Process process = runTime.exec(command);
            InputStream inputStream = process.getInputStream ();
            InputStreamReader isr = new InputStreamReader(inputStream);
            InputStream errorStream = process.getErrorStream ();
            InputStreamReader esr = new InputStreamReader(errorStream);

            char[] c1 = new char[1024];
            StringBuffer standardOutput = new StringBuffer ();
            int n1;
            // read returns -1 at end of stream, which ends the loop; all standard output is read
            // before standard error is touched.
            while ( (n1=isr.read(c1)) > 0 )
            {
                standardOutput.append(c1, 0, n1);
            }
            output[0] = standardOutput.toString();

            char[] c2 = new char[1024];
            StringBuffer standardError = new StringBuffer ();
            int n2;
            while ( (n2=esr.read(c2)) > 0 )
            {
                standardError.append(c2, 0, n2);
            }
            output[1] = standardError.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    return output;
    }    
    private void copyFolder(String srcFolderPath, String destFolderPath) throws IOException
    {
        copyFolder(new File(srcFolderPath),new File(destFolderPath));
    }
    /**
     * Copies recursively. A plain file is copied in 1024-byte chunks and replaces any existing
     * destination. A folder is created if missing and each entry is copied into it. Each call, for
     * a file or a folder, counts one step: a folder with two files adds 3. With the bar's default
     * range of 0 to 100, higher values leave it full.
     */
    private void copyFolder(File srcFolderPath, File destFolderPath) throws IOException
    {
        progressBar.setValue(++progress);
        if(!srcFolderPath.isDirectory())
        {
            // try-with-resources closes both streams even when a read or write throws, and the
            // IOException then passes to the caller.
            try (InputStream in = new FileInputStream(srcFolderPath);
                OutputStream out = new FileOutputStream(destFolderPath))
            {
                byte[] buffer=new byte[1024];

                int length=-1;
                while((length=in.read(buffer))>0)
                out.write(buffer,0,length);
            }
        }
        else 
        {
            if(!destFolderPath.exists())
            {
                // Parents come first in the recursion, so a single-level mkdir is enough for every
                // entry below the top.
                destFolderPath.mkdir();
            }
        String[]folder_contents=srcFolderPath.list();
        for(String file:folder_contents)
        {
        File srcFile=new File(srcFolderPath,file);
        File destFile=new File(destFolderPath,file);
        copyFolder(srcFile,destFile);
        }
    }
    }

    
}
