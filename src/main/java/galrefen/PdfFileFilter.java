package galrefen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Save dialog file filter

class PdfFileFilter
    extends FileFilter {
  final CErrorList errorList;

  PdfFileFilter(CErrorList o) {
    errorList = o;
  }

  // Accept all directories and all pdf files.
  public boolean accept(File f) {
    // Matching is case-insensitive. Directories are accepted so the user can browse into them.
    if (f.getName().toLowerCase().endsWith(".pdf") ||
        f.isDirectory()) {
      return true;
    }
    return false;
  }

  // The description of this filter
  public String getDescription() {
    return "PDF Files (*.pdf)";
  }

}
