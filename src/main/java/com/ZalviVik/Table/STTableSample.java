/*
 * Splits or samples the rows of an STTable at random. Each method copies the column structure to
 * its targets, sizes them from a truncated percentage of the original rows, marks that many
 * distinct rows in a boolean array, then copies rows in their original order.
 */
package com.ZalviVik.Table;

public class STTableSample
{
  public void Split(double PercentTraining, STTable Original, STTable Training, STTable Test) throws Exception
    {
    Training.CopyColumnStructure(Original);
    Test.CopyColumnStructure(Original);
    int NumOriginalRows = Original.GetNumRows();
    // The cast truncates, so 10 rows at 75 percent gives 7 training rows and 3 test rows.
    int NumTrainingRows = (int)(NumOriginalRows * PercentTraining / 100.0);
    int NumTestRows = NumOriginalRows - NumTrainingRows;
    Training.SetNumRows(NumTrainingRows);
    Test.SetNumRows(NumTestRows);
    boolean[] TestRowsToCopy = new boolean[NumOriginalRows];
    int Count = 0;
    // Already-marked rows are redrawn, so the loop ends only once NumTrainingRows distinct rows
    // are marked.
    while(Count < NumTrainingRows)
      {
      // Math.random() is below 1.0, so Row runs from 0 to NumOriginalRows - 1.
      int Row = (int)(Math.random() * NumOriginalRows);
      if(!TestRowsToCopy[Row])
        {
        TestRowsToCopy[Row] = true;
        Count++;
        }
      }
    int TestIndex = 0;
    int TrainingIndex = 0;
    // Copying in index order keeps the original relative row order in both outputs.
    for(int i = 0; i < NumOriginalRows; i++)
      {
      if(TestRowsToCopy[i])
        {
        Training.CopyRow(Original, i, TrainingIndex);
        TrainingIndex++;
        }
      else
        {
        Test.CopyRow(Original, i, TestIndex);
        TestIndex++;
        }
      }
    }
  public void Sample(double PercentSample, STTable Original, STTable Sample) throws Exception
    {
    Sample.CopyColumnStructure(Original);
    int NumOriginalRows = Original.GetNumRows();
    // Truncated like the training count, so 9 rows at 50 percent gives 4 sampled rows.
    int NumSampleRows = (int)(NumOriginalRows * PercentSample / 100.0);
    Sample.SetNumRows(NumSampleRows);
    boolean[] TestRowsToCopy = new boolean[NumOriginalRows];
    int Count = 0;
    while(Count < NumSampleRows)
      {
      int Row = (int)(Math.random() * NumOriginalRows);
      if(!TestRowsToCopy[Row])
        {
        TestRowsToCopy[Row] = true;
        Count++;
        }
      }
    int SampleIndex = 0;
    for(int i = 0; i < NumOriginalRows; i++)
      {
      if(TestRowsToCopy[i])
        {
        Sample.CopyRow(Original, i, SampleIndex);
        SampleIndex++;
        }
      }
    }
}
